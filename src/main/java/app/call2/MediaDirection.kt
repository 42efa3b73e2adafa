package app.call2

/**
 * 미디어 송수신 방향을 나타내는 열거형(enum)입니다.
 * @property directionName 방향을 나타내는 문자열 값입니다.
 */
enum class MediaDirection(private val directionName: String) {
	/**
	 * Each constant carries its lowercase direction string in directionName.
	 */
	SEND_RECV("sendrecv"),
	SEND_ONLY("sendonly"),
	RECV_ONLY("recvonly"),
	NONE("none");
}
