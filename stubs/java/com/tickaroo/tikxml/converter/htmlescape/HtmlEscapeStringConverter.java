// Stand-in for com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter (converter-htmlescape is not
// served here): unescapes HTML entities on read, escapes the XML special characters on write.
package com.tickaroo.tikxml.converter.htmlescape;

import com.tickaroo.tikxml.TypeConverter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlEscapeStringConverter implements TypeConverter<String> {
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]+);");
    private static final Map<String, String> NAMED = new HashMap<>();

    static {
        NAMED.put("amp", "&");
        NAMED.put("lt", "<");
        NAMED.put("gt", ">");
        NAMED.put("quot", "\"");
        NAMED.put("apos", "'");
        NAMED.put("nbsp", "\u00a0");
    }

    @Override
    public String read(String value) {
        if (value == null) return null;
        Matcher m = ENTITY.matcher(value);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // Only the six names in NAMED are unescaped, so any other named entity stays as
            // written, whereas the library's converter unescapes every HTML named entity.
            String text = NAMED.get(name);
            if (name.startsWith("#")) {
                boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                int codePoint = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
                if (Character.isValidCodePoint(codePoint)) text = new String(Character.toChars(codePoint));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text != null ? text : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String write(String value) {
        if (value == null) return null;
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
