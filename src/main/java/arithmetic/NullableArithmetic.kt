package arithmetic

import java.math.BigInteger

// Arithmetic over values that a stats report may lack: a missing operand counts as 0 when the other
// is present, two missing ones give null; a division by 0 gives null.

infix fun Long?.add(other: Long?): Long? = if (this == null) other else this + (other ?: 0L)
infix fun Int?.add(other: Int?): Int? = if (this == null) other else this + (other ?: 0)
infix fun Double?.add(other: Double?): Double? = if (this == null) other else this + (other ?: 0.0)
infix fun BigInteger?.add(other: BigInteger?): BigInteger? = if (this == null) other else this + (other ?: BigInteger.ZERO)

infix fun Long?.minus(other: Long?): Long? = if (this == null) other?.unaryMinus() else this - (other ?: 0L)
infix fun Int?.minus(other: Int?): Int? = if (this == null) other?.unaryMinus() else this - (other ?: 0)
infix fun Double?.minus(other: Double?): Double? = if (this == null) other?.unaryMinus() else this - (other ?: 0.0)
infix fun BigInteger?.minus(other: BigInteger?): BigInteger? = if (this == null) other?.negate() else this - (other ?: BigInteger.ZERO)

infix fun Long?.times(factor: Int): Long? = this?.times(factor)
infix fun Int?.times(factor: Int): Int? = this?.times(factor)
infix fun Double?.times(factor: Int): Double? = this?.times(factor)

infix fun Long?.div(divisor: Int): Long? = if (divisor == 0) null else this?.div(divisor)
infix fun Int?.div(divisor: Int): Int? = if (divisor == 0) null else this?.div(divisor)
infix fun Double?.div(divisor: Int): Double? = if (divisor == 0) null else this?.div(divisor)

/** The change since the earlier value; without one, the whole value. */
fun Long.deltaLong(previous: Long?): Long = this - (previous ?: 0L)
fun Int.deltaInt(previous: Int?): Int = this - (previous ?: 0)
