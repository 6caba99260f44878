// Stand-in for the SRT parser (vendored as Transcripts/src/com/gusthavo/srt, not in the tree): reads .srt cues
// (index line, "HH:MM:SS,mmm --> HH:MM:SS,mmm", text lines up to a blank line; lines joined by a space).
package Transcripts.src.com.gusthavo.srt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SRTParser {
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+:\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*(\\d+:\\d{1,2}:\\d{1,2}[,.]\\d{1,3})");

    private SRTParser() {
    }

    public static ArrayList<Subtitle> getSubtitlesFromFile(String path, boolean usingNodes) throws IOException {
        ArrayList<Subtitle> subtitles = new ArrayList<>();
        Subtitle current = null;
        String previous = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            for (String raw; (raw = reader.readLine()) != null; ) {
                String line = raw.replace("\uFEFF", "").trim();
                Matcher m = TIMES.matcher(line);
                if (m.find()) {
                    Subtitle subtitle = new Subtitle();
                    subtitle.id = previous.matches("\\d+") ? Integer.parseInt(previous) : subtitles.size() + 1;
                    subtitle.startTime = m.group(1);
                    subtitle.endTime = m.group(2);
                    subtitle.timeIn = toMillis(m.group(1));
                    subtitle.timeOut = toMillis(m.group(2));
                    subtitle.text = "";
                    if (usingNodes && !subtitles.isEmpty()) subtitles.get(subtitles.size() - 1).nextSubtitle = subtitle;
                    subtitles.add(subtitle);
                    current = subtitle;
                } else if (line.isEmpty()) {
                    current = null;
                } else if (current != null) {
                    current.text = current.text.isEmpty() ? line : current.text + " " + line;
                }
                previous = line;
            }
        }
        return subtitles;
    }

    private static long toMillis(String time) {
        String[] parts = time.split("[:,.]");
        String ms = (parts[3] + "00").substring(0, 3);
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + Long.parseLong(ms);
    }
}
