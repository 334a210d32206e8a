/*
 * A failed server call: the HTTP status code and the readable message that CynoraRepository
 * parsed from the error body.
 */
package app.cynora.consumer.data

class CynoraApiException(val code: Int, message: String) : Exception(message)
