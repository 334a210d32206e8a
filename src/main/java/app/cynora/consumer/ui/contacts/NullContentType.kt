/*
 * Returns null for any item, giving every list item the same content type.
 */
package app.cynora.consumer.ui.contacts

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p: Any?) = null
}
