/*
 * Checks the bulletin list end to end against a stub backend. Posts come from the real request
 * classes and go into BulletinAdapter inside a RecyclerView. The test then checks the first row's
 * title and that its two buttons fire their callbacks in click order, the reply callback with the
 * post's id and the conversation callback with its title. Signing in with another token then shows
 * the own-posts request empty while the community request still returns one post.
 */
package com.garberen.android.ui.home.bulletin;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.StubSession;
import com.garberen.android.api.ApiRequest;
import com.garberen.android.api.ApiSuccessCallback;
import com.garberen.android.api.requests.CommunityPostsRequest;
import com.garberen.android.api.requests.MyPostsRequest;
import com.garberen.android.data.messagable.CommunityPost;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class BulletinAdapterTest {

    /** The posts a bulletin request answers, as BulletinActivity reads them on a pull-to-refresh. */
    private static List<CommunityPost> load(RecyclerView anchor, boolean mine) throws InterruptedException {
        List<CommunityPost> posts = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; it lets onSuccess tell waitFor that the list is filled.
        boolean[] done = {false};
        ApiSuccessCallback callback = new ApiSuccessCallback(anchor, R.string.error_refreshing_community_posts) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                posts.addAll(CommunityPost.fromJsonList(jsonResult));
                done[0] = true;
            }
        };
        // true picks the resident's own posts and false picks the whole community feed; the last
        // two assertions compare the two.
        ApiRequest request = mine ? new MyPostsRequest(callback) : new CommunityPostsRequest(callback);
        request.refresh();
        request.execute();
        waitFor(() -> done[0]);
        return posts;
    }

    @Test
    public void postsShowAndCallBackOnReplyAndConversation() throws Exception {
        StubBackend backend = StubSession.startBackend();
        StubSession.signIn(backend, "token-ben");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        List<String> calls = new ArrayList<>();
        // The callbacks are Kotlin function types, so each Java lambda must return Unit.INSTANCE;
        // both log into calls so their order can be asserted.
        BulletinAdapter adapter = new BulletinAdapter(post -> { calls.add("reply " + post.getId()); return Unit.INSTANCE; },
                post -> { calls.add("conversation " + post.getTitle()); return Unit.INSTANCE; });
        recycler.setAdapter(adapter);

        adapter.setPosts(load(recycler, true));
        // RecyclerView creates no child views until it is laid out, so without this getChildAt(0)
        // would be null; 1920 is a height tall enough to hold the first row.
        StubSession.layOut(recycler, 1920);
        View row = recycler.getChildAt(0);
        assertEquals("Bike for sale", ((TextView) row.findViewById(R.id.communityPostTitle)).getText().toString());
        row.findViewById(R.id.communityPostReply).performClick();
        row.findViewById(R.id.communityPostConversation).performClick();
        assertEquals("[reply post-bike, conversation Bike for sale]", calls.toString());

        // Same backend, different token: the post seen above is not this resident's, so the
        // own-posts load is empty while the community load still returns one post.
        StubSession.signIn(backend, "token-ana");
        assertEquals(0, load(recycler, true).size());
        assertEquals(1, load(recycler, false).size());
        backend.stop();
    }
}
