/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package app.cynora.consumer.ui.contacts

class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
