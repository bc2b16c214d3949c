/*
 * Checks that the saved pictures map reads back equal to what setPicsJson stored, and is null
 * while nothing has been saved.
 */
package com.garberex.compta;

import com.garberex.compta.helper.SharedPreferencesHelper;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SharedPreferencesHelperTest extends AppTestCase {

    @Test
    public void savedPicturesMapReadsBackAndIsNullWhenNothingIsSaved() {
        // This check comes first because it only holds before setPicsJson has run.
        assertNull(SharedPreferencesHelper.getSavedPicturesMap());
        Map<String, String> pictures = new HashMap<>();
        pictures.put("scan_1.jpg", "Facture EDF");
        pictures.put("scan_2.jpg", "Ticket de caisse");
        SharedPreferencesHelper.setPicsJson(pictures);
        assertEquals(pictures, SharedPreferencesHelper.getSavedPicturesMap());
    }
}
