/*
 * Plays films from the VOD tab. The first test opens a film's play screen, checks the movie id it
 * asks for, then taps guessed films inside the player: one that is online replaces the film on the
 * same screen, while one not yet online opens its own page and closes the player. The second
 * checks the order check: an unordered paid film shows its price and does not play, while an
 * ordered one plays with no order tip.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvotix.R;
import com.cyvotix.playvideo.VodNotPlayerActivity;
import com.cyvotix.playvideo.VodPlayerActivity;
import com.cyvotix.ui.MainActivity;
import com.xiao.nicevideoplayer.AliVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Films from the VOD tab: the play screen on the player stand-in, and the paid and ordered checks. */
@RunWith(RobolectricTestRunner.class)
public class FilmTest {

	/**
	 * Playback is read from the player view on the screen, not from any request.
	 */
	private static boolean playing(Activity player) {
		return ((AliVideoPlayer) player.findViewById(R.id.vod_player)).isPlaying();
	}

	@Test
	public void aFilmFromTheVodTabPlaysAndAGuessedFilmPlaysInItsPlace() {
		MainActivity tv = Tv.open(Tv.BOUND);
		Tv.tab(tv, R.id.btn_flow_market);
		Tv.tapIn(tv, "流浪地球", R.id.movie_img);
		// Tv.next returns the screen the tap started, here the film's play screen.
		Activity player = Tv.next(tv);
		assertTrue(player instanceof VodPlayerActivity);
		assertEquals("1003", Tv.sent("/itv/getMovieInfo").get("movieId"));
		List<String> shown = Tv.shown(player);
		assertTrue(shown.toString(), shown.contains("流浪地球") && shown.contains("导演：郭帆 主演：吴京 太阳即将毁灭，人类带着地球开始流浪。"));
		// a paid film the user has ordered plays
		assertTrue(playing(player));

		// The guessed film loads on the same player screen, so the next getMovieInfo carries its
		// id and the screen stays open.
		Tv.tapIn(player, "长城", R.id.movie_img);
		assertEquals("1001", Tv.sent("/itv/getMovieInfo").get("movieId"));
		assertTrue(Tv.shown(player).contains("导演：张艺谋 主演：马特·达蒙 长城守卫者的故事。"));
		assertTrue(playing(player));
		assertFalse(player.isFinishing());

		// a film not yet online opens its own page and the player closes
		Tv.tapIn(player, "哪吒之魔童降世", R.id.movie_img);
		Activity soon = Tv.next(player);
		assertTrue(soon instanceof VodNotPlayerActivity);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aPaidFilmPlaysOnlyWhenTheFilmOrItsProductIsOrdered() {
		MainActivity tv = Tv.open(Tv.BOUND);
		Tv.tab(tv, R.id.btn_flow_market);
		Tv.tapIn(tv, "庆余年", R.id.movie_img);
		Activity player = Tv.next(tv);
		assertTrue(Tv.shown(player).toString(), Tv.shown(player).contains("付费影片（¥15.0），订购后即可观看"));
		assertFalse(playing(player));
		// Finishing the player is needed so that the next Tv.next, called on the VOD tab, follows
		// the second film's player and not this one.
		player.finish();

		Tv.tapIn(tv, "熊出没", R.id.movie_img);
		player = Tv.next(tv);
		// The tip is hidden because this film's product is already ordered, and the film plays.
		assertFalse(player.findViewById(R.id.order_tip).isShown());
		assertTrue(playing(player));
	}
}
