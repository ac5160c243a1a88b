package com.mitanix.mine.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mitanix.mine.HomeJobTest;
import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineSongActivityTest extends HomeJobTest {

    /** The works list as FindFragment's shortcuts open it: 1 songs, 2 lyrics, 3 melodies. */
    private MineSongActivity open(int from) {
        return start(MineSongActivity.class, new Intent().putExtra("from", from));
    }

    /** Tab 0 recommended, 1 hot, 2 latest. */
    private static View tab(MineSongActivity works, int i) {
        ViewPager pager = works.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The work shown on top of the tab. */
    private static String top(MineSongActivity works, int i) {
        return ((TextView) tab(works, i).findViewById(R.id.txtName)).getText().toString();
    }

    private Intent tapFirst(GridView grid) {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return next();
    }

    @Test
    public void songsAndMelodiesListByRecommendedHotAndLatest() {
        MineSongActivity songs = open(1);
        assertEquals("Mine声", ((TextView) songs.findViewById(R.id.txtTitle)).getText().toString());
        waitUntil(() -> top(songs, 0).equals("初恋") && top(songs, 1).equals("想你成一片海") && top(songs, 2).equals("love"));
        GridView latest = tab(songs, 2).findViewById(R.id.gridView);
        waitUntil(() -> latest.getChildCount() == 3);
        assertTrue(texts(latest).containsAll(java.util.Arrays.asList("听见", "初恋", "想你成一片海")));
        songs.findViewById(R.id.txtNew).performClick();
        assertEquals(2, ((ViewPager) songs.findViewById(R.id.viewPager)).getCurrentItem());
        Intent song = tapFirst(latest);
        assertEquals(SongDetActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("music", song.getStringExtra("type"));
        assertEquals(103, ((MusicUse) song.getParcelableExtra("geInfo")).getId());

        MineSongActivity melodies = open(3);
        waitUntil(() -> top(melodies, 0).equals("海风") && top(melodies, 2).equals("星河"));
        GridView recommended = tab(melodies, 0).findViewById(R.id.gridView);
        waitUntil(() -> recommended.getChildCount() == 2);
        assertEquals("melody", tapFirst(recommended).getStringExtra("type"));
    }

    @Test
    public void lyricsFollowEachTabsSortOrder() {
        MineSongActivity lyrics = open(2);
        waitUntil(() -> top(lyrics, 0).equals("恋恋不忘") && top(lyrics, 2).equals("阿言"));
        GridView latest = tab(lyrics, 2).findViewById(R.id.gridView);
        waitUntil(() -> latest.getChildCount() == 2);
        assertTrue(texts(latest).contains("恋恋不忘，是你唱过的歌。"));
        Intent lyric = tapFirst(latest);
        assertEquals(SongDetActivity.class.getName(), lyric.getComponent().getClassName());
        assertEquals("lyric", lyric.getStringExtra("type"));
        assertEquals(202, lyric.getIntExtra("workId", 0));
        assertTrue(lyric.getBooleanExtra("isFromCI", false));
    }
}
