/*
 * A fun interface, so a lambda can serve as a mapper, as ResponseSpec's default one does.
 */
package network

/** Turns a response (body text, or the raw ResponseBody) into the result type. */
fun interface ResultMapper<I, O> {
    fun apply(t: I): O
}
