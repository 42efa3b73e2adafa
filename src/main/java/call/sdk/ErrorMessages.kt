/*
 * Turns the SDK's numeric error codes into message text, grouped by code range, such as 18002xx
 * for network errors and 18003xx for argument errors. getMessage forwards to buildMessage with an
 * empty parameter name. buildMessage matches the code in a single when expression and splices the
 * parameter name into the two argument messages that mention one. It returns an empty string for
 * any code it doesn't list.
 */
package call.sdk

internal object ErrorMessages {

    /**
     * Suited to codes whose text names no parameter; for 1800300 or 1800301 the name slot is
     * filled with an empty string.
     */
    fun getMessage(errorCode: Int) = buildMessage(errorCode, invalidParameter = "")

    /**
     * Each branch is an exact code match, so branch order has no effect, and a code between listed
     * ones, such as 1800201 or 1800703, reaches the else branch.
     */
    fun buildMessage(errorCode: Int, invalidParameter: String) = when (errorCode) {
        //region External Error
        1800100 -> "Call canceled before receiving a callback."
        1800101 -> "The caller can't dial their own user ID."
        //endregion

        //region Network Error
        1800200 -> "The http request failed."
        1800203 -> "The request failed to receive a response due to timeout."
        1800204 -> "The request failed because the websocket connection is lost."
        1800205 -> "The response contains an unexpected object type of data."
        1800206 -> "The previous query is still in progress."
        1800207 -> "An internal server error has occurred."
        1800208 -> "The data format of the response is invalid."
        //endregion

        //region Argument
        1800300 -> "$invalidParameter is an invalid or empty value."
        // Like 1800300, this is one of only two messages that use invalidParameter; for example,
        // buildMessage(1800301, "userId") gives "The data type of userId is invalid."
        1800301 -> "The data type of $invalidParameter is invalid."
        // Code carried by the error that CallSdk.requireClient throws when init has not yet
        // created a client.
        1800302 -> "SendBirdCall instance not initialized."
        1800303 -> "The user is not authenticated."
        //endregion

        //region Camera
        1800400 -> "Camera is already switching."
        1800401 -> "A camera switch error has occurred."
        1800402 -> "An error occurred while changing audio device."
        //endregion

        //region Video View Error
        1800600 -> "Capturing a video view isn't allowed while on an audio call."
        1800601 -> "A video view isn't ready to be captured."
        1800602 -> "A video call isn't connected yet therefore can't capture a video view."
        1800603 -> "An error occurred while getting an image form the video stream."
        //endregion

        //region Screen Share
        1800620 -> "Screen share is restricted from audio calls."
        1800621 -> "A call isn't connected yet, but the request for screen share has been made."
        1800622 -> "The user is trying to share the screen while the previous request is still in progress."
        1800623 -> "Screen share doesn't exist but the request to stop sharing the screen has beem made."
        1800624 -> "The operating system version doesn't support screen share."
        //endregion

        //region Room
        1800700 -> "The participant is trying to enter the same room they're already in."
        1800701 -> "The participant is trying to enter the room while the previous request is still in progress."
        1800702 -> "The participant is not in the room and the request can't be processed."
        1800704 -> "Couldn't establish a connection to send media streaming."
        1800705 -> "Couldn't establish a connection to receive media streaming."
        1800706 -> "The local participant exited the room due to lost connection."
        //endregion

        //region Media recording
        1800610 -> "A call isn’t connected yet therefore can’t start media recording."
        1800611 -> "A wrong recording type is selected in an audio call."
        1800612 -> "An ongoing recording session is already in progress."
        1800613 -> "Couldn't open a recording file due to an error."
        1800614 -> "Couldn't start a recording session due to an error."
        1800615 -> "Coudln't stop a recording session due to an error."
        1800616 -> "The operating system version doesn't support media recording."
        //endregion

        //region Hold
        1800631 -> "Screen sharing or any other actions that need media streaming as well as capturing screen aren't allowed while a call is on hold."
        // This region mixes 1800631, which sits numerically among the screen share codes, with the
        // 18008xx codes; matching is by value only, so the grouping changes nothing.
        1800801 -> "The call is already on hold. "
        1800802 -> "A local user cannot remove a hold from a call that the user had not put on hold. "
        1800803 -> "The active call is in progress. Cannot remove a hold from another call while there is an active call."
        //endregion

        else -> ""
    }
}
