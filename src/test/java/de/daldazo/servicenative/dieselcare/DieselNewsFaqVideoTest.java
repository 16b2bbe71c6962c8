/*
 * Tests the diesel care news list and details, the FAQ screens and the video player, all under
 * Robolectric against the local server that ServerRule provides for each test. Screens are built
 * with Robolectric, and the imports they start are run by hand with runStartedServices. Background
 * results are awaited with waitFor, which pumps the main looper until a condition holds. The video
 * tests also read and seed the default SharedPreferences, where the video token is stored. The
 * last test drives ThumbUrlTask directly and counts token requests on the server to show when a
 * token is reused and when it is replaced.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.MediaController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Answer;
import backend.Backend;
import backend.Request;
import backend.ServerRule;
import backend.VideoBackend;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.video.ThumbUrlTask;
import de.daldazo.servicenative.dieselcare.video.VideoActivity;
import de.daldazo.servicenative.dieselcare.video.VideoTokenTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static de.daldazo.servicenative.dieselcare.DieselTesting.click;
import static de.daldazo.servicenative.dieselcare.DieselTesting.runStartedServices;
import static de.daldazo.servicenative.dieselcare.DieselTesting.texts;
import static de.daldazo.servicenative.dieselcare.DieselTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DieselNewsFaqVideoTest {

    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Counts how many requests the server has seen on the token servlet path. For example, after
     * two thumbnail lookups that reuse one accepted token, it returns 1.
     */
    private int tokenRequests() {
        int count = 0;
        for (Request request : backend.server.requests()) {
            count += request.path.equals("/servlets/kewegoToken") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void newsListsTheImportedItemsAndOpensTheirDetails() throws Exception {
        // The list is built before any import has run, so at first it can only show its empty
        // view.
        DieselNewsActivity list = Robolectric.buildActivity(DieselNewsActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        final View empty = list.findViewById(R.id.empty);
        // nothing imported yet
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Runs the news import that the screen started; only after this can rows appear.
        runStartedServices();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        // texts joins each visible TextView's text followed by "|", which is why every expected
        // string ends in "|".
        assertEquals("April 10, 2017|Update available for all models|Every affected car can now get the update.|",
                texts(rows.getChildAt(0)));

        // The second row is the older item, dated November 20, 2016, and its details are checked
        // below.
        click(rows.getChildAt(1));
        DieselNewsDetailsActivity details = Robolectric.buildActivity(DieselNewsDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView header = (TextView) details.findViewById(R.id.header);
        // The header is filled asynchronously, so its text is awaited before anything is read.
        waitFor(() -> header.length() > 0);
        assertEquals("November 20, 2016|What the update changes|", texts(details.findViewById(R.id.date)) + texts(header));
        assertEquals("The update changes the engine software only.", ((TextView) details.findViewById(R.id.text)).getText().toString().trim());
        // an image, no video
        assertEquals(View.VISIBLE, details.findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void faqIntroOpensACategoryAndAVinShowsItsRecallFaqAlone() throws Exception {
        runStartedServices();
        FaqIntroActivity intro = Robolectric.buildActivity(FaqIntroActivity.class).setup().get();
        final RecyclerView categories = (RecyclerView) intro.findViewById(R.id.recycler_view);
        // Categories come from the FAQ import, which runs before the screen is built.
        waitFor(() -> categories.getChildCount() == 2);
        assertEquals("The update|After the update|", texts(categories));

        click(categories.getChildAt(1));
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) faq.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // Tapping the second category must open the pager on page index 1, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        // With two pages the indicator shows; the FAQ opened for a VIN below has a single page and
        // hides it.
        assertEquals(View.VISIBLE, faq.findViewById(R.id.indicator).getVisibility());
        assertTrue(texts(pager).contains("Will consumption change?|No."));

        // Opening the FAQ with a VIN limits it to that VIN's recall page, titled "Your update".
        Intent recall = new Intent(app, FaqActivity.class).putExtra(FaqActivity.VIN, "WVWZZZ1KZ9W123456");
        FaqActivity vinFaq = Robolectric.buildActivity(FaqActivity.class, recall).setup().get();
        final ViewPager vinPager = (ViewPager) vinFaq.findViewById(R.id.viewPager);
        waitFor(() -> vinPager.getAdapter().getCount() == 1);
        assertEquals("Your update", vinPager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, vinFaq.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void videoRenewsAStaleTokenPlaysGoesFullScreenAndOffersARetry() throws Exception {
        // Seeds a token before anything runs, so the details screen starts from a stored value
        // rather than from none.
        prefs.edit().putString(VideoTokenTask.VIDEO_TOKEN, "stale").apply();
        runStartedServices();
        // Waits until the import has stored the news JSON, before the details screen is opened by
        // its URL.
        waitFor(() -> prefs.contains("DIESEL_NEWS_JSON"));
        Intent intent = new Intent(app, DieselNewsDetailsActivity.class).putExtra(DieselNewsDetailsActivity.DIESEL_NEWS_URL,
                "https://dieselcare.backend.example/dieselcare/rest/news/2?country=QA&locale=en");
        DieselNewsDetailsActivity details = Robolectric.buildActivity(DieselNewsDetailsActivity.class, intent).setup().get();
        final ImageView thumbnail = (ImageView) details.findViewById(R.id.image);
        // A loaded bitmap shows that the thumbnail lookup finished, so the token has been settled
        // by then.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        final String token = prefs.getString(VideoTokenTask.VIDEO_TOKEN, null);
        // The token now stored must be one the video backend reports as issued, so the seeded
        // value has been replaced.
        assertTrue(backend.server.backend(VideoBackend.class).issued(token));

        click(details.findViewById(R.id.play));
        final VideoView video = (VideoView) details.findViewById(R.id.video);
        // Tapping play must start the VideoView on a stream URL that carries the current token and
        // the video's sig.
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        Uri stream = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals("/video/getStream", stream.getPath());
        assertEquals(token, stream.getQueryParameter("appToken"));
        assertEquals("update-explained", stream.getQueryParameter("sig"));

        // the player anchors the controller once the stream is prepared, which Robolectric does not do
        MediaController controller = ReflectionHelpers.getField(details, "mMediaController");
        controller.setAnchorView(video);
        // The controller's last child is tapped; the activity it starts is the full-screen player,
        // which must receive the same stream URI.
        click(controller.getChildAt(controller.getChildCount() - 1));
        Intent fullScreen = shadowOf(details).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, fullScreen).setup().get();
        assertEquals(stream.toString(), shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString());

        // From here on the stream path answers 404, so the next play attempt fails.
        backend.server.route(new Backend() {
            @Override
            public Answer answer(Request request) {
                return Answer.status(404);
            }
        }, "/video/getStream");
        final View play = details.findViewById(R.id.play);
        click(play);
        // After the failure the play button shows again to offer a retry, along with the
        // platform's unknown-error text.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertTrue(texts(details.getWindow().getDecorView()).contains(app.getString(android.R.string.VideoView_error_text_unknown)));
    }

    @Test
    public void tokenIsKeptWhileAcceptedAndReplacedOnlyByOneThatIs() throws Exception {
        // Records each callback in order: the sig on success, or "error " plus the sig on failure.
        final List<String> results = new ArrayList<>();
        ThumbUrlTask.ThumbUrlListener listener = new ThumbUrlTask.ThumbUrlListener() {
            public void onThumbUrl(Uri uri, String sig) {
                results.add(sig);
            }

            public void onThumbError(String sig) {
                results.add("error " + sig);
            }
        };
        // no token yet: one is fetched and stored
        ThumbUrlTask.start(app, "update-explained", listener);
        waitFor(() -> results.size() == 1);
        String token = prefs.getString(VideoTokenTask.VIDEO_TOKEN, null);
        // an accepted token is used again without asking for a new one
        ThumbUrlTask.start(app, "update-explained", listener);
        waitFor(() -> results.size() == 2);
        // Two lookups so far, but only one token request, because the accepted token was reused.
        assertEquals(1, tokenRequests());
        // a video the host does not have: a new token is asked for, refused too, and not stored
        ThumbUrlTask.start(app, "unknown", listener);
        waitFor(() -> results.size() == 3);
        // The refused lookup asked for exactly one more token.
        assertEquals(2, tokenRequests());
        assertEquals("[update-explained, update-explained, error unknown]", results.toString());
        // The stored token is unchanged, so the newly fetched token that was also refused was not
        // saved.
        assertEquals(token, prefs.getString(VideoTokenTask.VIDEO_TOKEN, null));
        assertFalse(token == null);
    }
}
