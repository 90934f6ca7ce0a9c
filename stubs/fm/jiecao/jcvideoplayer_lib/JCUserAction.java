// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib.JCUserAction), which no registry serves:
// the listener of the players' events (see JCVideoPlayer for the event numbers it sends).
package fm.jiecao.jcvideoplayer_lib;

public interface JCUserAction {
    void onEvent(int type, String url, int screen, Object... objects);
}
