// Stand-in for the buried-point (event) callback of the modified jiecao video player the app was
// built with (fm.jiecao.jcvideoplayer_lib; no served version has it).
// The 18 events keep the letters the app implements. This stand-in player reports:
// a = playback requested (start button or requestStartPlay), b = the video is prepared and plays,
// c = playback stopped by releaseAllVideos, d = playback completed inline, e = playback completed
// in fullscreen (this player has no fullscreen, so e is not reached). Other letters: never.
package fm.jiecao.jcvideoplayer_lib;

public interface JCBuriedPointStandard {
	void a(String url, Object... objects);

	void b(String url, Object... objects);

	void c(String url, Object... objects);

	void d(String url, Object... objects);

	void e(String url, Object... objects);

	void f(String url, Object... objects);

	void g(String url, Object... objects);

	void h(String url, Object... objects);

	void i(String url, Object... objects);

	void j(String url, Object... objects);

	void k(String url, Object... objects);

	void l(String url, Object... objects);

	void m(String url, Object... objects);

	void n(String url, Object... objects);

	void o(String url, Object... objects);

	void p(String url, Object... objects);

	void q(String url, Object... objects);

	void r(String url, Object... objects);
}
