/*
 * Checks AltDeviceNames only through its results. The name helper fixes the default to "none", so
 * a failed lookup shows up as that string. One test covers which identifiers decide a match and
 * the other covers containsIdentifier.
 */
package dev.melvoro.androiddeviceinfo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AltDeviceNamesTest {
    private fun name(model: String, manufacturer: String, codename: String) =
        AltDeviceNames.getAlternateNameOrDefault(model, manufacturer, codename, "none")

    @Test
    fun alternateNameMatchesTheCodenameWhenGivenElseModelAndManufacturer() {
        assertEquals("Galaxy S24 Ultra", name("SM-S928U", "SAMSUNG", "e3qsqw"))
        assertEquals("Galaxy A52 5G (US)", name("SM-A526U", "SAMSUNG", "a52q"))
        // Model and manufacturer fit the S24 Ultra, but the non-blank codename that disagrees
        // gives the default, so a given codename outranks them.
        assertEquals("none", name("SM-S928U", "SAMSUNG", "a52q"))
        // Manufacturer case does not affect the match.
        assertEquals("Galaxy S24 Ultra", name("SM-S928U", "samsung", "e3qsqw"))
        assertEquals("Meta Quest 3", name("Meta Quest 3", "Meta", ""))
        // A whitespace-only codename counts as absent, so the lookup falls back to model and
        // manufacturer.
        assertEquals("Galaxy A52 5G (US)", name("SM-A526U", "SAMSUNG", "  "))
        assertEquals("ZMax 11", name("Z6251", "ZTE", ""))
    }

    @Test
    fun containsIdentifierNeedsAllThreeListed() {
        assertTrue(AltDeviceNames.containsIdentifier("LS675", "LG", "LG M1"))
        // An empty codename still matches the listed model and manufacturer.
        assertTrue(AltDeviceNames.containsIdentifier("Pixel 6", "Google", ""))
        assertTrue(AltDeviceNames.containsIdentifier("Pixel 6", "Google", "oriole"))
        // The same model and manufacturer with another codename is not found.
        assertFalse(AltDeviceNames.containsIdentifier("LS675", "LG", "LG M2"))
    }
}
