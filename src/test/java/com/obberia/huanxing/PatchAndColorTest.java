/*
 * Checks the native binary diff and patch through DiffUtils.genDiff and PatchUtils.patch, which
 * return 0 on success. Their files sit in a per-test temporary folder. roundTrip drives most
 * checks: it diffs old to new, patches old, compares the output with new and returns the patch
 * size for the size limits. Seeded Random data makes every run use the same bytes. Native graphics
 * mode makes Robolectric really draw pixels, so ColorUtils' filter can be checked pixel by pixel.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.obberia.huanxing.utils.DiffUtils;
import com.obberia.huanxing.utils.PatchUtils;
import com.obberia.huanxing.views.dialog.ColorUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The binary patch library (native-lib through DiffUtils/PatchUtils) and ColorUtils' filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatchAndColorTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String file(String name, byte[] data) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String path(String name) {
        return new File(dir.getRoot(), name).getPath();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static byte[] random(int n, long seed) {
        byte[] b = new byte[n];
        // A fixed seed gives the same bytes on every run. Different seeds give unrelated data.
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Diffs old against new, patches old back and checks the result; returns the patch size. */
    private long roundTrip(String name, byte[] oldData, byte[] newData) throws Exception {
        String old = file(name + ".old", oldData), nw = file(name + ".new", newData);
        // The patch must be written before the patch step can read it, so the order of these calls
        // matters.
        assertEquals(0, DiffUtils.genDiff(old, nw, path(name + ".patch")));
        assertEquals(0, PatchUtils.patch(old, path(name + ".patch"), path(name + ".out")));
        assertArrayEquals(name, newData, read(path(name + ".out")));
        return new File(path(name + ".patch")).length();
    }

    // A similar new file (edits, an insert, a cut) comes back byte for byte from a patch much smaller than it
    @Test
    public void patchRebuildsSimilarFileFromSmallPatch() throws Exception {
        byte[] old = random(200000, 1);
        // 200000 + 1000 inserted - 5000 cut = 196000 bytes.
        byte[] nw = new byte[old.length + 1000 - 5000];
        System.arraycopy(old, 0, nw, 0, 50000);
        System.arraycopy(random(1000, 2), 0, nw, 50000, 1000);          // inserted
        // Old bytes 50000 to 149999 move up by 1000, to 51000 to 150999.
        System.arraycopy(old, 50000, nw, 51000, 100000);
        // Old bytes 150000 to 154999 are skipped. The remaining 45000 fill positions 151000 to
        // 195999, which is exactly the end of the array.
        System.arraycopy(old, 155000, nw, 151000, 45000);               // 5000 cut
        // Steps of 997 from 60000 up to below 150000 change 91 bytes, all inside the shifted
        // block.
        for (int i = 60000; i < 150000; i += 997) nw[i]++;               // scattered edits
        long size = roundTrip("similar", old, nw);
        // The patch must stay under 196000 / 20 = 9800 bytes.
        assertTrue("patch " + size, size < nw.length / 20);
    }

    // Unrelated, empty and identical files all round-trip
    @Test
    public void patchRoundTripsUnrelatedEmptyAndSameFiles() throws Exception {
        byte[] a = random(30000, 3), b = random(20000, 4);
        roundTrip("unrelated", a, b);
        roundTrip("emptyOld", new byte[0], b);
        roundTrip("emptyNew", a, new byte[0]);
        roundTrip("empty", new byte[0], new byte[0]);
        // Identical inputs must still give a patch, and it must be under 1000 bytes.
        assertTrue(roundTrip("same", a, a) < 1000);
    }

    // A missing input or a damaged patch gives a non-zero code and no rebuilt file
    @Test
    public void missingFilesAndDamagedPatchesFail() throws Exception {
        String old = file("a", random(5000, 5)), nw = file("b", random(5000, 6)), missing = path("missing");
        assertNotEquals(0, DiffUtils.genDiff(missing, nw, path("p")));
        assertNotEquals(0, DiffUtils.genDiff(old, missing, path("p")));
        assertNotEquals(0, PatchUtils.patch(old, missing, path("out")));
        assertEquals(0, DiffUtils.genDiff(old, nw, path("p")));
        // A valid patch fails too when the old file it applies to is missing.
        assertNotEquals(0, PatchUtils.patch(missing, path("p"), path("out")));
        byte[] patch = read(path("p"));
        // Four damaged patches: the last 10 bytes cut off, a middle byte XORed with 0x55, the
        // first byte replaced, and ten zero bytes.
        byte[] cut = Arrays.copyOf(patch, patch.length - 10);
        byte[] flipped = patch.clone();
        flipped[patch.length / 2] ^= 0x55;
        byte[] magic = patch.clone();
        magic[0] = 'X';
        for (byte[] bad : new byte[][]{cut, flipped, magic, new byte[10]}) {
            assertNotEquals(0, PatchUtils.patch(old, file("bad", bad), path("out")));
            // No earlier call wrote "out" successfully, so a file there could only come from the
            // failed patch.
            assertTrue(!new File(path("out")).exists());
        }
    }

    // The filter paints a drawable in the colour
    @Test
    public void colorFilterPaintsDrawableInThatColour() {
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        BitmapDrawable d = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), white);
        d.setBounds(0, 0, 4, 4);
        d.setColorFilter(ColorUtils.getColorFilter(0xff3a80c4));
        Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(out));
        // Comparing hex strings makes a failure readable. A white pixel under the filter must come
        // out as exactly the colour, with full alpha.
        assertEquals(Integer.toHexString(0xff3a80c4), Integer.toHexString(out.getPixel(2, 2)));
    }
}
