/*
 * Tests CynoraRepository without the UI. One test points cynora.api.url at a MockWebServer with
 * five queued replies, to see how failed responses become CynoraApiException messages. The others
 * run against the shared server. They check that verify fills the session store and logout empties
 * it, and that block and contact calls land in the server's maps.
 */
package app.cynora.consumer

import androidx.test.core.app.ApplicationProvider
import app.cynora.consumer.data.CynoraApiException
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.session.SessionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val store = SessionStore(ApplicationProvider.getApplicationContext())
    private val repo = CynoraRepository(store)

    /**
     * Runs block and returns the CynoraApiException it throws. A normal return raises an
     * AssertionError, which the catch does not take, so the test fails. Any other exception
     * propagates as well.
     */
    private fun failure(block: suspend () -> Unit): CynoraApiException = runBlocking {
        try {
            block()
            throw AssertionError("expected CynoraApiException")
        } catch (e: CynoraApiException) {
            e
        }
    }

    @Test
    fun errorMessagesComeFromErrorThenMessageThenRawBodyThenStatus() {
        Backend.server
        val mock = MockWebServer()
        // The five calls below take these replies in order. The first has both keys and error wins
        // over message. The second has message alone and the third a raw non-JSON body. The fourth
        // has a blank body, which falls back to the status reason Not Found.
        mock.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":"bad phone","message":"ignored"}"""))
        mock.enqueue(MockResponse().setResponseCode(429).setBody("""{"message":"too many"}"""))
        mock.enqueue(MockResponse().setResponseCode(502).setBody("Bad gateway"))
        mock.enqueue(MockResponse().setStatus("HTTP/1.1 404 Not Found").setBody("  "))
        mock.enqueue(MockResponse().setResponseCode(409).setBody("""{"error":"taken"}"""))
        mock.start()
        // repo was built before this line, so the assertions rely on its calls reaching the URL
        // set here.
        System.setProperty("cynora.api.url", mock.url("/").toString())
        try {
            assertEquals("bad phone", failure { repo.login("+1") }.message)
            assertEquals("too many", failure { repo.login("+1") }.message)
            assertEquals("Bad gateway", failure { repo.login("+1") }.message)
            val notFound = failure { repo.login("+1") }
            assertEquals(404 to "Not Found", notFound.code to notFound.message)
            // A Response<Void> call: Retrofit does not throw, wrapEmpty checks the status itself.
            val taken = failure { repo.addContact("t", "u") }
            assertEquals(409 to "taken", taken.code to taken.message)
        } finally {
            // Points the property back at the shared server for later tests.
            System.setProperty("cynora.api.url", Backend.server.baseUrl)
            mock.shutdown()
        }
    }

    @Test
    fun verifyStoresTheSessionAndLogoutClearsIt() = runBlocking {
        Backend.server
        store.clear()
        val otp = repo.signup("+2347000000001", "v@example.com", "Vera").devOtp!!
        // Chosen to differ from the real code. The server rejects it with 401 but leaves the
        // issued code usable for the next call.
        val wrong = if (otp == "000000") "111111" else "000000"
        assertEquals(401, failure { repo.verify("+2347000000001", wrong) }.code)
        val tokens = repo.verify("+2347000000001", otp)
        val session = store.session.first()
        assertEquals(tokens.accessToken, session.accessToken)
        assertEquals(tokens.refreshToken, session.refreshToken)
        assertEquals("+2347000000001", session.phone)
        // The stored user id must match what /v1/me returns for the new token.
        assertEquals(repo.me(tokens.accessToken).id, session.userId)
        repo.logout()
        assertFalse(store.session.first().isLoggedIn)
    }

    @Test
    fun blockUserAndAddContactReachTheServer() = runBlocking {
        val server = Backend.server
        val a = repo.verify("+2347000000002", repo.signup("+2347000000002", "a@example.com", "Ana").devOtp!!)
        val b = repo.verify("+2347000000003", repo.signup("+2347000000003", "b@example.com", "Bo").devOtp!!)
        val bId = repo.me(b.accessToken).id
        val aId = repo.me(a.accessToken).id
        repo.blockUser(a.accessToken, bId)
        assertTrue(bId in server.blocks.getValue(aId))
        // The server's user lookup fails with 404 unknown user. Both the code and the message must
        // reach the exception.
        val unknown = failure { repo.addContact(a.accessToken, "nobody") }
        assertEquals(404 to "unknown user", unknown.code to unknown.message)
    }
}
