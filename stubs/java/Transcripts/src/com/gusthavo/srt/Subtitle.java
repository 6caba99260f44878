// Stand-in for the SRT parser's Subtitle (vendored as Transcripts/src/com/gusthavo/srt, not in the tree):
// one cue; times as text and in milliseconds.
package Transcripts.src.com.gusthavo.srt;

public class Subtitle {
    public int id;
    public String startTime;
    public String endTime;
    public String text;
    public long timeIn;
    public long timeOut;
    // transient: the players serialise the list with Gson, which would nest the whole chain in every cue
    public transient Subtitle nextSubtitle;
}
