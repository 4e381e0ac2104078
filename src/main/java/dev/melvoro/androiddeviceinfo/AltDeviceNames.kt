package dev.melvoro.androiddeviceinfo

// Custom names for devices that don't use proper market names for the Model field
object AltDeviceNames {
    /**
     * Each key holds accepted models, manufacturers and codenames. A value matches when it equals
     * one list element exactly, case included; getAlternateNameOrDefault ignores the case of models
     * and manufacturers. A codename list of only "" accepts any codename. mapOf keeps insertion
     * order, so when several keys match, the earliest entry wins. A repeated key keeps only its
     * last name.
     */
    private val deviceNames = mapOf(
        // Quest/Quest2/Quest3, Oculus
        Triple(listOf("Meta Quest 3"), listOf("Meta", "oculus"), listOf("")) to "Meta Quest 3",
        Triple(listOf("Meta Quest Pro"), listOf("Meta", "oculus"), listOf("")) to "Meta Quest Pro",
        Triple(listOf("Meta Quest 2"), listOf("Meta", "oculus"), listOf("")) to "Meta Quest 2",
        Triple(listOf("Meta Quest"), listOf("Meta", "oculus"), listOf("")) to "Meta Quest",

        // ZTE
        Triple(listOf("Z6251"), listOf("ZTE"), listOf("Z6251")) to "ZMax 11",

        // CPH2195
        Triple(listOf("CPH2195"), listOf("Oppo"), listOf("")) to "OPPO A54 5G",

        // OnePlus
        Triple(listOf("OP595DL1", "CPH2583"), listOf("Oppo"), listOf("")) to "OnePlus 12",

        // Google
        Triple(listOf("sdk_gphone_x86"), listOf("Google"), listOf("")) to "Android SDK (x86)",
        Triple(listOf("sdk_gphone_x86_64"), listOf("Google"), listOf("")) to "Android SDK (x86_64)",
        Triple(listOf("sdk_gphone_arm64"), listOf("Google"), listOf("")) to "Android SDK (arm64)",
        Triple(listOf("sdk_gphone_arm"), listOf("Google"), listOf("")) to "Android SDK (arm)",
        Triple(listOf("Pixel 6"), listOf("Google"), listOf("")) to "Pixel 6",
        Triple(listOf("moto g power (2021)"), listOf("Motorola"), listOf("")) to "Moto G Power (2021)",
        Triple(listOf("XT2163-4"), listOf("Motorola"), listOf("")) to "Moto G Pure",

        // LG LS675 & [M1] Tribute 5
        Triple(listOf("LGLS675", "LS675"), listOf("LG"), listOf("LG M1","")) to "LG Tribute 5",

        // Samsung SM-...
        Triple(listOf("SM-S928U"), listOf("SAMSUNG"), listOf("e3qsqw")) to "Galaxy S24 Ultra",
        Triple(listOf("SM-S901U"), listOf("SAMSUNG"), listOf("r0qsqw")) to "Samsung Galaxy S22",
        Triple(listOf("SM-A526U"), listOf("SAMSUNG"), listOf("")) to "Galaxy A52 5G (US)",
        Triple(listOf("SM-A326U"), listOf("SAMSUNG"), listOf("")) to "Galaxy A32 5G (US)",
        Triple(listOf("SM-G998U"), listOf("SAMSUNG"), listOf("")) to "Galaxy S21 Ultra 5G (US)",
        Triple(listOf("SM-G998W"), listOf("SAMSUNG"), listOf("p3qcsx")) to "Galaxy S21 Ultra 5G (CA)",
        Triple(listOf("SM-G991U"), listOf("SAMSUNG"), listOf("")) to "Galaxy S21 5G",
        Triple(listOf("SM-A125F"), listOf("SAMSUNG"), listOf("")) to "Galaxy A12",
        Triple(listOf("SM-T290"), listOf("SAMSUNG"), listOf("gtowifixx")) to "Galaxy Tab A8",
        Triple(listOf("SM-G780F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S20 FE",
        Triple(listOf("SM-N986U"), listOf("SAMSUNG"), listOf("")) to "Galaxy Note 20 Ultra 5G",
        Triple(listOf("SM-N981U"), listOf("SAMSUNG"), listOf("")) to "Galaxy Note 20 5G",
        Triple(listOf("A013G"), listOf("SAMSUNG"), listOf("")) to "Galaxy A01 Core",
        Triple(listOf("SM-A715F"), listOf("SAMSUNG"), listOf("")) to "Galaxy A71",
        Triple(listOf("SM-A515F"), listOf("SAMSUNG"), listOf("")) to "Galaxy A51",
        Triple(listOf("SM-G975F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S10+",
        Triple(listOf("SM-G973F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S10",
        Triple(listOf("SM-G970F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S10e",
        Triple(listOf("SM-N960F"), listOf("SAMSUNG"), listOf("")) to "Galaxy Note 9",
        Triple(listOf("SM-G965F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S9+",
        Triple(listOf("SM-G960F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S9",
        Triple(listOf("SM-N950F"), listOf("SAMSUNG"), listOf("")) to "Galaxy Note 8",
        Triple(listOf("SM-J730F"), listOf("SAMSUNG"), listOf("")) to "Galaxy J7 (2017)",
        Triple(listOf("SM-J530F"), listOf("SAMSUNG"), listOf("")) to "Galaxy J5 (2017)",
        Triple(listOf("SM-J330F"), listOf("SAMSUNG"), listOf("")) to "Galaxy J3 (2017)",
        Triple(listOf("SM-G955F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S8+",
        Triple(listOf("SM-G950F"), listOf("SAMSUNG"), listOf("")) to "Galaxy S8",
    )

    /**
     * A key with an empty codename list needs a blank codename. Otherwise the codename must be in
     * the list, or the list holds only "" and any codename matches.
     */
    private fun getAlternateName(model: String, manufacturer: String, codename: String): String? {
        return deviceNames.entries.find { (key, _) ->
            key.first.any { it.equals(model, ignoreCase = true) } && key.second.any { it.equals(manufacturer, ignoreCase = true) } &&
            (key.third.isEmpty() && codename.isBlank() || key.third.isNotEmpty() && (key.third.contains(codename) || key.third == listOf("")))
        }?.value
    }

    /**
     * Flexible version that can handle cases where only model and manufacturer are provided
     */
    private fun getAlternateNameFlexible(model: String, manufacturer: String, codename: String? = null): String? {
        // A null codename is treated like a blank one, and either matches on model and
        // manufacturer alone.
        return deviceNames.entries.find { (key, _) ->
            key.first.any { it.equals(model, ignoreCase = true) } && key.second.any { it.equals(manufacturer, ignoreCase = true) } &&
            ((codename.isNullOrBlank()) ||
             (key.third.isNotEmpty() && key.third.contains(codename)))
        }?.value
    }

    /**
     * Gets alternate name with fallback
     */
    fun getAlternateNameOrDefault(model: String, manufacturer: String, codename: String, default: String): String {
        // Returns default when no entry matches. A blank codename reaches the flexible lookup as
        // null.
        return if (codename.isBlank()) {
            // When codename is blank, use the flexible method to match only by model and manufacturer
            getAlternateNameFlexible(model, manufacturer, null) ?: default
        } else {
            // When codename is provided, use the strict method
            getAlternateName(model, manufacturer, codename) ?: default
        }
    }

    fun containsIdentifier(model: String, manufacturer: String, codename: String): Boolean {
        // No empty-list rule applies here: the codename must be listed, or the list holds only ""
        // and any codename matches.
        return deviceNames.keys.any { (modelList, manufacturerList, codenameList) ->
            modelList.contains(model) && manufacturerList.contains(manufacturer) &&
                (codenameList.contains(codename) || codenameList == listOf(""))
        }
    }
}
