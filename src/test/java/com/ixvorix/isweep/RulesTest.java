/*
 * Tests the rules the sweeping jobs rest on: month search, drag and button handling, undo, click
 * throttling, megabyte rounding, bitmap sampling and cropping, deleting from trash, and the month
 * grid's thumbnails. Most tests drive the app through one Host, which launches activities and taps
 * views, then read the shared lists that MainActivity exposes statically. The decode tests call
 * BitmapUtils directly, and the grid test builds its adapter by hand.
 */
package com.ixvorix.isweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvorix.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit 4 makes a new RulesTest for each test method, so each test gets a fresh Host.
     */
    private final Host host = new Host();

    @Test
    public void monthSearchSkipsEmptyMonthsMissingAndSmallFiles() throws Exception {
        File small = File.createTempFile("small", ".jpg");
        // Ten KiB of zero bytes; the test expects the search to pass over a file this small.
        Files.write(small.toPath(), new byte[10 * 1024]);
        host.addPhoto(small, System.currentTimeMillis());
        // The file is removed from disk, so the search meets a photo that is missing.
        host.photo("gone.jpg", 0, 2).delete();
        File good = host.photo("good.jpg", 3, 1);
        host.ranBefore();
        host.launch();
        // Of the three photos only the good one is picked; the small and missing ones are skipped.
        assertEquals(1, MainActivity.getPickedEntries().size());
        assertEquals(good.getPath(), MainActivity.getPickedEntries().get(0).getImageFilePath());
    }

    @Test
    public void monthSearchGivesUpAfter48EmptyMonths() throws Exception {
        // This photo lies beyond the 48 months the search walks back before stopping.
        File old = host.photo("old.jpg", 50, 0);
        host.ranBefore();
        Activity next = host.launch();
        Calendar gaveUp = Calendar.getInstance();
        // gaveUp is now minus 48 months, so a run in month M of year Y expects month M of year
        // Y-4.
        gaveUp.add(Calendar.MONTH, -48);
        assertTrue(next instanceof NextMonthActivity);
        // Locale.US because the extra is compared as the English long month name.
        assertEquals(gaveUp.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US), next.getIntent().getStringExtra("MONTH"));
        assertEquals(gaveUp.get(Calendar.YEAR), next.getIntent().getIntExtra("YEAR", 0));
        assertFalse(next.getIntent().getBooleanExtra("finished", true));
        // Continuing past the stop point lets the search reach the old photo.
        host.tap(R.id.continueButton);
        assertEquals(old.getPath(), MainActivity.getPickedEntries().get(0).getImageFilePath());
    }

    @Test
    public void dragKeepsRightTrashesLeftAndDoesNothingInDeadZone() throws Exception {
        host.sweep(0, 0, 0, 0);
        host.drag(250);
        assertEquals(1, MainActivity.getKeepEntries().size());
        // drag(250) counted as a keep and drag(50) counts as a trash.
        host.drag(50);
        assertEquals(1, MainActivity.getTrashEntries().size());
        // drag(130) falls between the two and changes no list, so picked still holds two.
        host.drag(130);
        assertEquals(2, MainActivity.getPickedEntries().size());
        assertEquals(1, MainActivity.getKeepEntries().size());
        assertEquals(1, MainActivity.getTrashEntries().size());
        // drag(160) neither keeps nor trashes; it opens the image viewer instead.
        host.drag(160);
        assertTrue(host.top() instanceof ViewImage);
    }

    @Test
    public void undoGoesBackOneStepAndIsEnabledOnlyAfterKeepOrTrash() throws Exception {
        Activity main = host.sweep(0, 0, 0);
        View undo = main.findViewById(R.id.undoButton);
        ImageEntry trashed = MainActivity.getPickedEntries().get(0);
        ImageEntry kept = MainActivity.getPickedEntries().get(1);
        host.tap(R.id.trashButtonBottom);
        host.tap(R.id.keepButtonBottom);
        assertTrue(undo.isEnabled());
        host.tap(R.id.undoButton);
        // One undo reverses the keep and leaves the button disabled, and the kept entry is first
        // in picked again.
        assertFalse(undo.isEnabled());
        assertSame(kept, MainActivity.getPickedEntries().get(0));
        // The second tap changes nothing: picked stays at two and the trashed entry stays in
        // trash, so undo reaches back one step only.
        host.tap(R.id.undoButton);
        assertEquals(2, MainActivity.getPickedEntries().size());
        assertSame(trashed, MainActivity.getTrashEntries().get(0));
    }

    @Test
    public void secondClickWithinASecondIsIgnored() throws Exception {
        host.sweep(0, 0, 0);
        View keep = host.top().findViewById(R.id.keepButtonBottom);
        keep.performClick();
        // The UI thread runs what is queued, as it does between a user's taps.
        shadowOf(Looper.getMainLooper()).idle();
        // This click comes straight after the first, with no time passing, so it must not count.
        keep.performClick();
        host.settle();
        assertEquals(1, MainActivity.getKeepEntries().size());
        // A later tap through the host counts again, giving two keeps.
        host.tap(R.id.keepButtonBottom);
        assertEquals(2, MainActivity.getKeepEntries().size());
    }

    @Test
    public void megabytesRoundToOneDecimalWithTenthFloor() {
        // 2,340,000 bytes is 2.34 MB and rounds down to 2.3; 2,350,000 is 2.35 and rounds up to
        // 2.4.
        assertEquals(2.3f, ImageEntry.convertBytesToMBytes(2340000), 0.0001);
        assertEquals(2.4f, ImageEntry.convertBytesToMBytes(2350000), 0.0001);
        // 20,000 bytes is 0.02 MB, which would round to 0.0, but the display value never drops
        // below 0.1.
        assertEquals(0.1f, new ImageEntry("x", Calendar.getInstance(), 20000, 0).getImageSizeForDisplay(), 0.0001);
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Sample 8 decodes to 500x375; 16 would give 250x187, below the 200 height asked for.
        assertEquals(8, BitmapUtils.calculateInSampleSize(options, 200, 200));
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodeFitsTheBoxAndCropGivesRotatedCentreSquareOrNull() throws Exception {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 400; x++)
                image.setRGB(x, y, x < 200 ? 0xff0000 : 0x0000ff);
        File file = File.createTempFile("halves", ".jpg");
        ImageIO.write(image, "jpg", file);
        Bitmap fitted = BitmapUtils.decodeSampledBitmapFromFile(null, file.getPath(), 40, 40);
        // A 400x200 image fitted into a 40x40 box keeps its 2:1 shape, so 40x20.
        assertEquals(40, fitted.getWidth());
        assertEquals(20, fitted.getHeight());
        Bitmap bitmap = BitmapUtils.decodeSampleCropBitmapFromFile(null, file.getPath(), 100, 100, 90);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The centre square is split red on the left and blue on the right; after a 90-degree turn
        // the red lands on top and the blue at the bottom. The 200 and 60 bounds allow for JPEG
        // colour loss.
        assertTrue(Color.red(bitmap.getPixel(50, 10)) > 200 && Color.blue(bitmap.getPixel(50, 10)) < 60);
        assertTrue(Color.blue(bitmap.getPixel(50, 90)) > 200 && Color.red(bitmap.getPixel(50, 90)) < 60);
        // A file that does not exist gives null, not an exception.
        assertNull(BitmapUtils.decodeSampleCropBitmapFromFile(null, file.getPath() + ".missing", 100, 100, 0));
    }

    @Test
    public void deleteKeepsUndeletableSelectedAndReturnsUnselectedToKept() throws Exception {
        host.sweep(0, 0, 0);
        File dir = Files.createTempDirectory("undeletable").toFile();
        File withRow = new File(dir, "withRow");
        File withoutRow = new File(dir, "withoutRow");
        for (File folder : new File[]{withRow, withoutRow}) {
            // A file inside makes each folder non-empty, and File.delete cannot remove a non-empty
            // directory.
            assertTrue(new File(folder, "inside").mkdirs());
            MainActivity.getTrashEntries().add(new ImageEntry(folder.getPath(), Calendar.getInstance(), 50000, 0));
        }
        host.addPhoto(withRow, 0);
        ImageEntry unselected = MainActivity.getPickedEntries().get(0);
        ImageEntry deleted = MainActivity.getPickedEntries().get(1);
        host.tap(R.id.trashButtonBottom);
        host.tap(R.id.trashButtonBottom);
        // Opens the trash view, where the second thumbnail is clicked to deselect the first
        // trashed photo.
        host.tap(R.id.trashButtonTop);
        ((GridView) host.top().findViewById(R.id.gridTrashView)).getChildAt(1)
                .findViewById(R.id.trashThumbImage).performClick();
        assertFalse(unselected.isSelected());
        host.tap(R.id.trashBigButton);

        assertFalse(new File(deleted.getImageFilePath()).exists());
        // withRow leaves the trash, while withoutRow stays there, still selected.
        assertEquals(1, MainActivity.getTrashEntries().size());
        assertEquals(withoutRow.getPath(), MainActivity.getTrashEntries().get(0).getImageFilePath());
        assertTrue(MainActivity.getTrashEntries().get(0).isSelected());
        // The deselected entry goes back to kept, with its app data cleared.
        assertSame(unselected, MainActivity.getKeepEntries().get(0));
        assertNull(unselected.getAppData());
        // The deleted photo's bytes plus withRow's 50,000 make up the cleared total.
        assertEquals(deleted.getImageSizeBytes() + 50000, MainActivity.getLastCleared());
    }

    @Test
    public void monthGridBorrowsNeighbourThumbnailsAndClearsUnusedSlots() {
        // Built but not created; the activity is needed only as the outer instance of
        // MonthChooseEntry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ArrayList<MainActivity.MonthChooseEntry> entries = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The middle month gets 1 as its third argument and the others 3; the assertions show
            // the middle cell filling one slot.
            MainActivity.MonthChooseEntry entry = main.new MonthChooseEntry(null, i, i == 1 ? 1 : 3);
            entry.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            entries.add(entry);
        }
        MonthChooseGridAdapter adapter = new MonthChooseGridAdapter(host.app, entries);
        View cell = adapter.getView(0, null, null);
        assertSlots(cell, entries.get(0).bitmap, entries.get(1).bitmap, entries.get(2).bitmap);
        // The last month borrows from its earlier neighbours, nearest first.
        assertSlots(adapter.getView(2, null, null), entries.get(2).bitmap, entries.get(1).bitmap, entries.get(0).bitmap);
        // A recycled cell shows none of its last month's thumbnails in the slots it does not use.
        assertSlots(adapter.getView(1, cell, null), entries.get(1).bitmap, null, null);
    }

    private static void assertSlots(View cell, Bitmap... bitmaps) {
        int[] ids = {R.id.thumbImage1, R.id.thumbImage2, R.id.thumbImage3};
        for (int j = 0; j < 3; j++) {
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) cell.findViewById(ids[j])).getDrawable();
            // An empty slot has no drawable, which passes only where null is expected.
            assertSame(bitmaps[j], drawable == null ? null : drawable.getBitmap());
        }
    }
}
