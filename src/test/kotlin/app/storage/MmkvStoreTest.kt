/*
 * Exercises MmkvStore directly and through the DataRepository facade, which saves a Request
 * carrying a key and a storeValue and reads back by key, type and default. Saved values survive a
 * second MMKV.initialize, null or list values report failure, and a named repository keeps its
 * keys apart from the default store.
 */
package app.storage

import app.report.DataRepository
import com.tencent.mmkv.MMKV
import net.rentarex.ResponseSpec
import net.rentarex.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvStoreTest {
    @Test
    fun valuesSavedThroughTheFacadeAreReadBackAfterARestart() {
        DataRepository.save(Request("version_config", storeValue = "7"))
        DataRepository.save(Request("application_first_installation", storeValue = true))
        DataRepository.save(Request("sp_get_location_permission_record", storeValue = 42L))

        // Initializing MMKV again after the saves plays the part of a restart, and each get must
        // then return the value with the type it was saved as.
        MMKV.initialize(RuntimeEnvironment.getApplication())

        assertEquals("7", DataRepository.get("version_config", String::class.java, ""))
        assertEquals(true, DataRepository.get("application_first_installation", Boolean::class.java, false))
        assertEquals(42L, DataRepository.get("sp_get_location_permission_record", Long::class.java, 0L))
        // A key never saved yields the caller's default, here "none".
        assertEquals("none", DataRepository.get("current_config_path", String::class.java, "none"))
    }

    @Test
    fun missingBytesAndUnstorableValuesFail() {
        // Starting from a non-null array means the null check proves the callback ran and was
        // handed null for the missing key.
        var result: ByteArray? = byteArrayOf(1)
        MmkvStore.decodeRequest(Request("missing"), ResponseSpec(ByteArray::class.java, callback = { result = it }))
        assertNull(result)
        // encodeToDefault returns false both for a null value and for a type it cannot store, such
        // as a List.
        assertFalse(MmkvStore.encodeToDefault(Request("nothing", storeValue = null)))
        assertFalse(MmkvStore.encodeToDefault(Request("list", storeValue = listOf(1))))
    }

    @Test
    fun namedRepositoriesKeepTheirOwnKeys() {
        MmkvStore.encodeWithRepository(Request("token", storeValue = byteArrayOf(1, 2)), "user")
        assertTrue(MmkvStore.containsKeyInRepository("token", "user"))
        // The key written to "user" must not appear in defaultMmkv, and allKeysInRepository must
        // list exactly that one key.
        assertFalse(MmkvStore.defaultMmkv.containsKey("token"))
        assertArrayEquals(arrayOf("token"), MmkvStore.allKeysInRepository("user"))
        MmkvStore.removeFromRepository("token", "user")
        assertFalse(MmkvStore.containsKeyInRepository("token", "user"))
    }
}
