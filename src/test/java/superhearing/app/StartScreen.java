package superhearing.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import res.IdRes;

import superhearing.app.activities.MainActivity;

/**
 * The start, not a test: Robolectric stands in for the device. It copies the files of
 * -Drecordings=DIR into the recordings folder, tells Robolectric's media stand-ins each file's
 * length (taken from its size at 128 kbit/s, as Robolectric decodes no audio), starts MainActivity
 * and prints each row's name and shown time. Run it with
 * mvn -B -q test -Dtest=StartScreen -Drecordings=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] sources = new File(System.getProperty("recordings")).listFiles();
        for (File source : sources) {
            File file = new File(app.getExternalFilesDir(null), source.getName());
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            long lengthMs = source.length() * 8 / 128;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                    new ShadowMediaPlayer.MediaInfo((int) lengthMs, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(file.getAbsolutePath())),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(IdRes.file_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView time = row.findViewById(IdRes.time_text);
            System.out.println(((TextView) row.findViewById(IdRes.title_text)).getText()
                    + "  " + (time.getVisibility() == View.VISIBLE ? time.getText() : ""));
        }
    }
}
