/*
 * Maps a list index to a key by applying key to items[index].
 */
package app.cynora.consumer.ui.contacts

class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
