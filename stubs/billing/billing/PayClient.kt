// Stand-in for the payment SDKs (WeChat Pay, unify pay): no payment service here, so every order stays unpaid unless a test sets paid.
package billing

object PayClient {
    /** Only a test sets this. */
    @JvmField
    var paid = false

    /** Places the order; returns the SDK's code: 0 paid, -1 failed. */
    fun pay(appId: String?, order: String): Int = if (paid && appId != null) 0 else -1
}
