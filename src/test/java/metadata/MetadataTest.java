/*
 * Writes each metadata entry to a Parcel, reads it back through its CREATOR, and checks equality,
 * hashCode, and inequality when fields differ.
 */
package metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

  private static <T extends Parcelable> T roundTrip(T entry, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    entry.writeToParcel(parcel, 0);
    // After writing, the position sits at the end, so without rewinding the creator would read
    // past the written data.
    parcel.setDataPosition(0);
    T read = creator.createFromParcel(parcel);
    parcel.recycle();
    return read;
  }

  @Test
  public void entriesSurviveParcelAndCompareByValue() {
    MotionPhotoMetadata motion = new MotionPhotoMetadata(1, 2, 3, 4, 5);
    MotionPhotoMetadata motionRead = roundTrip(motion, MotionPhotoMetadata.CREATOR);
    assertEquals(motion, motionRead);
    assertEquals(motion.hashCode(), motionRead.hashCode());
    assertEquals(5, motionRead.videoSize);
    // The same values in a different order must not compare equal, so fields are compared by
    // position.
    assertNotEquals(motion, new MotionPhotoMetadata(1, 2, 3, 5, 4));

    SmtaMetadata smta = new SmtaMetadata(240f, 4);
    SmtaMetadata smtaRead = roundTrip(smta, SmtaMetadata.CREATOR);
    assertEquals(smta, smtaRead);
    assertEquals(smta.hashCode(), smtaRead.hashCode());
    assertNotEquals(smta, new SmtaMetadata(120f, 4));
  }
}
