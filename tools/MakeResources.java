/*
 * Generates every resource file the game loads into an output folder. main writes the packed
 * config, the logo images, then one call per screen class. Each call builds three maps of named
 * entries (images, scenes, sprites), plus an optional digit map, and writes each map as a bank
 * file once per file suffix. The image helpers draw flat cells and labels with AWT. sprite adds
 * both a PNG and a binary descriptor to the same map. All writers resolve file names against the
 * static out folder, so main sets it before anything else runs.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources (the art is missing, so every image is a placeholder: flat colour,
 * and a short label on each cell that the code picks out of it). Run from the project folder:
 * {@code java tools/MakeResources.java} (writes src/main/resources).
 * Formats: banks as gfx.sprite.ImageBank reads them, sprite files as SpriteAnimator.load reads
 * them, /sy.y as DeviceInfo reads it (LZSS with literal bytes only).
 */
public class MakeResources {
    /**
     * Output folder shared by writeConfig, writeLogos and bank; main assigns it first.
     */
    static File out;

    public static void main(String[] args) throws IOException {
        // Headless mode lets the AWT image drawing below run without a display.
        System.setProperty("java.awt.headless", "true");
        // An optional first argument overrides the default output folder.
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        writeConfig();
        writeLogos();
        // Screen classes: over 176 wide (with the N97 variant, and the E62's landscape screen,
        // which keeps game.b), 129 to 176, 128.
        writeClass(240, 320, new String[] {"", "_n97"}, "");
        // A null game suffix makes writeClass skip the game bank for the landscape class.
        writeClass(320, 240, new String[] {"_e62"}, null);
        writeClass(176, 220, new String[] {"_176"}, "_176");
        writeClass(128, 160, new String[] {"_128"}, "_128");
    }

    // ---- /sy.y ----

    static void writeConfig() throws IOException {
        // Nine fields, each followed by '^', so the joined string also ends with a separator.
        String[] fields = {"1", "games", "0", "1", "false", "0", "0", "0",
            "数独游戏 版本 1.0\n在9x9的格子里填上数字，使每行、每列和每个九宫格都包含1到9。"};
        StringBuilder config = new StringBuilder();
        for (String f : fields) {
            config.append(f).append('^');
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(plain);
        // writeUTF stores a two-byte length before the text. The layout is therefore "sy", three
        // raw bytes, then the config string.
        data.writeUTF("sy");
        data.write(new byte[] {1, 0, 0});
        data.writeUTF(config.toString());
        byte[] bytes = plain.toByteArray();
        // LZSS: a flag byte whose set bits mark literal bytes, here every one of the next eight.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Blocks of at most eight bytes, each preceded by a flag. For example, 20 plain bytes give
        // blocks of 8, 8 and 4, which is 23 packed bytes.
        for (int i = 0; i < bytes.length; i += 8) {
            packed.write(0xFF);
            packed.write(bytes, i, Math.min(8, bytes.length - i));
        }
        Files.write(new File(out, "sy.y").toPath(), packed.toByteArray());
    }

    // ---- logo screen ----

    static void writeLogos() throws IOException {
        // One large unlabelled logo, then eight small ones named logo0 to logo7, each labelled
        // with its index.
        Files.write(new File(out, "logo10.png").toPath(), png(image(170, 120, new Color(0x203040), null, 1, 1)));
        for (int i = 0; i < 8; i++) {
            Files.write(new File(out, "logo" + i + ".png").toPath(),
                png(image(40, 24, new Color(0xE0C040), new String[] {"" + i}, 1, 1)));
        }
    }

    // ---- banks of one screen class ----

    static void writeClass(int w, int h, String[] suffixes, String gameSuffix) throws IOException {
        // The 320-wide landscape class also counts as large; 176 wide is neither large nor small.
        boolean large = w > 176;
        boolean small = w == 128;
        boolean landscape = w > h;  // the E62

        Map<String, byte[]> others = new LinkedHashMap<>();
        // Sizes scale with the screen: at 240x320 this is 160x80.
        others.put("/first.png", png(image(w * 2 / 3, h / 4, new Color(0xF0F0F0), null, 1, 1)));
        // The menu image stacks eight rows of this height in one column, one item per row; at
        // 240x320 it is 180x160.
        int row = large ? 20 : small ? 14 : 16;
        others.put("/menu.png", png(image(w * 3 / 4, row * 8, new Color(0xF8E080),
            new String[] {"0 NEW GAME", "1 CONTINUE", "2 MORE GAMES", "3", "4 HELP", "5 ABOUT", "6 EXIT", "7"}, 1, 8)));
        others.put("/beijin.png", png(image(w, h, new Color(0xB0D0F0), null, 1, 1)));
        others.put("/mainmenufontbg.png", png(image(w * 5 / 6, row + 8, new Color(0x806020), null, 1, 1)));
        others.put("/bj.png", png(image(w / 2, row, new Color(0xF0F0F0), null, 1, 1)));
        int tile = large ? 12 : small ? 8 : 10;
        // A 3x3 grid of tiles labelled 0 to 8 in row-major order.
        others.put("/properties.png", png(image(tile * 3, tile * 3, new Color(0x804040),
            new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8"}, 3, 3)));
        int dj = large ? 24 : small ? 14 : 18;
        others.put("/dj.png", png(image(dj * 3, dj, new Color(0xC0F0C0), new String[] {"*", "0", "#"}, 3, 1)));
        // Glyph size follows the class: 10x14 large, 8x10 medium, 6x8 small.
        others.put("/jq.png", png(digits(large ? 10 : small ? 6 : 8, large ? 14 : small ? 8 : 10, new Color(0xFFFFFF), false)));
        others.put("/logo8.png", png(image(w, h, new Color(0x302010), null, 1, 1)));
        others.put("/forward.png", png(image(small ? 16 : 20, small ? 10 : 12, new Color(0xF0F0F0), new String[] {">", "<"}, 2, 1)));
        others.put("/sz.png", png(image(20, 20, new Color(0xF0F0F0), null, 1, 1)));
        // the E62's grid starts at y 27, below the coin counter at y 10; its shop list holds the coins at y 185
        others.put("/money.png", png(image(large ? 120 : 96, large && !landscape ? 20 : 16, new Color(0xF0E070),
            new String[] {"COINS", "NOT ENOUGH"}, 2, 1)));
        others.put("/zt.png", png(digits(large ? 8 : 6, large ? 10 : 8, new Color(0xFFFFFF), false)));
        others.put("/zt2.png", png(image(large ? 20 : 16, large ? 10 : 8, new Color(0xFFFFFF), new String[] {"x", "x"}, 2, 1)));
        others.put("/jdt.png", png(timeBar(large ? 120 : 88, 16)));
        others.put("/time1.png", png(image(large ? 40 : 30, large ? 14 : 10, new Color(0xFFFFFF), new String[] {"TIME"}, 1, 1)));
        others.put("/time2.png", png(image(10, large ? 14 : 10, new Color(0xFFFFFF), new String[] {":"}, 1, 1)));
        others.put("/q.png", png(image(small ? 6 : 8, small ? 6 : 8, new Color(0xFF4040), new String[] {"!"}, 1, 1)));
        others.put("/x.png", png(image(small ? 8 : 12, small ? 8 : 12, new Color(0xFF8080), new String[] {"x"}, 1, 1)));
        others.put("/shop.png", png(shop(w, h)));
        // The landscape screen gets a list two thirds of its height, the others half.
        others.put("/shoplist.png", png(image(w * 2 / 3, landscape ? h * 2 / 3 : h / 2, new Color(0xE0E0FF), null, 1, 1)));
        others.put("/gmcg.png", png(image(large ? 100 : 80, large ? 20 : 16, new Color(0xF0E070), new String[] {"BOUGHT"}, 1, 1)));

        Map<String, byte[]> bg = new LinkedHashMap<>();
        Color[] scenes = {new Color(0xD0E8D0), new Color(0xE8D0D0), new Color(0xD0D0E8), new Color(0xE8E8C0)};
        // The scenes are stored one-based as /1.png to /4.png, each labelled "SCENE i" near the
        // bottom.
        for (int i = 0; i < 4; i++) {
            BufferedImage b = image(w, h, scenes[i], null, 1, 1);
            label(b, "SCENE " + i, 2, h - 10, 8, Color.GRAY);
            bg.put("/" + (i + 1) + ".png", png(b));
        }

        Map<String, byte[]> act = new LinkedHashMap<>();
        int key = large ? 24 : small ? 14 : 18;
        // Integer division makes each cell key*5/2 wide: key 24 gives two 60 px cells, key 18 two
        // 45 px cells, key 14 two 35 px cells.
        act.put("/qd.png", png(image(key * 5 / 2 * 2, key, new Color(0x606060), new String[] {"0", "1"}, 2, 1)));
        act.put("/zi1.png", png(image(key * 4, key * 2 / 3, new Color(0xC0C0C0), new String[] {"BACK*", "BACK"}, 2, 1)));
        act.put("/zi2.png", png(image(key * 4, key * 2 / 3, new Color(0xC0C0C0), new String[] {"MENU*", "MENU"}, 2, 1)));

        // The soft-key strips are as tall as a key cell.
        int strip = key;
        // soft keys at the bottom, drawn from the screen centre; the bounds are the touch strip
        sprite(act, "sure_back", w, strip, -w / 2, h / 2 - strip, w / 2, strip,
            new String[] {"OK|BACK"}, new int[][] {{0}}, 1);
        String[] load = {"1/5", "2/5", "3/5", "4/5", "5/5"};
        // One group of five frames with hold 3, so the frame shorts written are 3, 103, 203, 303,
        // 403.
        sprite(act, "jindu", w * 2 / 3, 10, -w / 3, 0, w * 2 / 3, 10, load, new int[][] {{0, 1, 2, 3, 4}}, 3);
        // Dialog cells take two thirds of the width by a fifth of the height, 160x64 at 240x320.
        int cw = w * 2 / 3, ch = h / 5;
        // Group 0 plays the three opening frames; group 1 shows only the menu frame.
        sprite(act, "kjdh", cw, ch, -cw / 2, -ch, cw, ch, new String[] {"OPEN 1", "OPEN 2", "OPEN 3", "MENU"},
            new int[][] {{0, 1, 2}, {3}}, 2);
        // Each scene's group shows its open frame twice, then its locked frame three times.
        sprite(act, "bgselect", cw, h / 4, -cw / 2, -h / 8, cw, h / 4,
            new String[] {"< SCENE 0 >", "SCENE 0 LOCKED", "< SCENE 1 >", "SCENE 1 LOCKED",
                "< SCENE 2 >", "SCENE 2 LOCKED", "< SCENE 3 >", "SCENE 3 LOCKED"},
            new int[][] {{0, 0, 1, 1, 1}, {2, 2, 3, 3, 3}, {4, 4, 5, 5, 5}, {6, 6, 7, 7, 7}}, 1);
        sprite(act, "xz", cw, ch, -cw / 2, -ch / 2, cw, ch,
            new String[] {"< STYLE 0 ENG >", "< STYLE 1 ROM >", "< STYLE 2 NUM >", "< STYLE 3 CHIN >"},
            new int[][] {{0}, {1}, {2}, {3}}, 1);
        String[] modes = {"> CLASSIC", "> TIMED", "> CHALLENGE", "CLASSIC OK", "TIMED OK", "CHALLENGE OK"};
        // Groups 0 to 2 show one highlighted frame. Groups 3 to 5 alternate the OK frame around
        // it; for example, {3, 0, 3} shows "CLASSIC OK", "> CLASSIC", "CLASSIC OK".
        int[][] confirm = {{0}, {1}, {2}, {3, 0, 3}, {4, 1, 4}, {5, 2, 5}};
        sprite(act, "moshi", cw, ch, -cw / 2, -ch, cw, ch, modes, confirm, 2);
        // Reuses confirm, so these six labels must keep the same order as modes.
        sprite(act, "hard", cw, ch, -cw / 2, -ch, cw, ch,
            new String[] {"< EASY >", "< MEDIUM >", "< HARD >", "EASY OK", "MEDIUM OK", "HARD OK"}, confirm, 2);
        sprite(act, "yxcd", cw, ch, -cw / 2, -ch / 2, cw, ch,
            new String[] {"> 0 RESUME", "> 1 HELP", "> 2 MAIN MENU"}, new int[][] {{0}, {1}, {2}}, 1);
        // Same strip as sure_back but drawn 3 px higher.
        sprite(act, "gamemenu", w, strip, -w / 2, h / 2 - 3 - strip, w, strip,
            new String[] {"SHOP|MENU"}, new int[][] {{0}}, 1);
        int wing = large ? 40 : 32;
        // The large class offsets the wing 10 px left of the origin; the others centre it.
        sprite(act, "wing", wing, 14, large ? -10 : -wing / 2, 0, wing, 14,
            new String[] {"WING", "FLAP 1", "FLAP 2", "WRITE"}, new int[][] {{0}, {1, 2, 1, 2, 1}, {3}}, 3);
        // Landscape is tested first because the landscape class also counts as large.
        int cell = landscape ? 20 : large ? 24 : small ? 12 : 16;
        String[] styles = {"writeEng", "writeRom", "writeNum", "writeChin"};
        for (String style : styles) {
            String[] labels = new String[10];
            int[][] groups = new int[10][];
            // Group d-1 shows cell d-1 for two frames, so digit d lives at index d-1.
            for (int d = 1; d <= 9; d++) {
                labels[d - 1] = "w" + d;
                groups[d - 1] = new int[] {d - 1, d - 1};
            }
            labels[9] = null;  // idle: nothing drawn
            groups[9] = new int[] {9};
            sprite(act, style, cell, cell, -cell / 2, -cell / 2, cell, cell, labels, groups, 1);
        }
        // Group 0 plays 0, 1, 0; group 1 then holds the final frame.
        sprite(act, "cgsb", cw, ch, -cw / 2, -ch / 2, cw, ch, new String[] {"LOST 1", "LOST 2", "LOST"},
            new int[][] {{0, 1, 0}, {2}}, 3);
        sprite(act, "gxgg", cw, ch, -cw / 2, -ch / 2, cw, ch, new String[] {"WON 1", "WON 2", "WON"},
            new int[][] {{0, 1, 0}, {2}}, 3);
        sprite(act, "jiantou", 16, 10, -8, 0, 16, 10, new String[] {"v"}, new int[][] {{0}}, 1);
        // The x offset of -w/2 + 4 puts the hand 4 px in from the left edge when drawn from the
        // screen centre.
        sprite(act, "hand", 24, 12, -w / 2 + 4, 0, 24, 12, new String[] {"=>"}, new int[][] {{0}}, 1);

        // Each suffix gets the same three maps, so every suffix of one class receives identical
        // bank bytes.
        for (String suffix : suffixes) {
            bank("act" + suffix + ".b", act);
            bank("others" + suffix + ".b", others);
            bank("bg" + suffix + ".b", bg);
        }
        // An empty suffix writes game.b; null writes no game bank.
        if (gameSuffix != null) {
            Map<String, byte[]> game = new LinkedHashMap<>();
            int glyph = large ? 16 : small ? 8 : 10;
            // Four plain strips and four blue strips with a blank tenth cell; all four pairs hold
            // the same pixels.
            for (int i = 1; i <= 4; i++) {
                game.put("/num" + i + ".png", png(digits(glyph, glyph, new Color(0xE0E0E0), false)));
                game.put("/num" + i + "_" + i + ".png", png(digits(glyph, glyph, new Color(0xC0E0FF), true)));
            }
            bank("game" + gameSuffix + ".b", game);
        }
    }

    // ---- sprite files ----

    /**
     * One image of labelled cells (null label: transparent cell), one sequence per cell drawing
     * it at (offX, offY), and frame set 0 holding the groups as lists of sequence indexes, each
     * frame with the given hold.
     */
    static void sprite(Map<String, byte[]> act, String name, int cw, int ch, int offX, int offY,
                       int boundsW, int boundsH, String[] labels, int[][] groups, int hold) throws IOException {
        int n = labels.length;
        // As many cells per row as fit in 900 px, at least one and no more than n. For example, cw
        // 160 with 8 labels gives 5 columns and 2 rows.
        int cols = Math.max(1, Math.min(n, 900 / cw));
        int rows = (n + cols - 1) / cols;
        // ARGB keeps null-label cells and unused grid space transparent.
        BufferedImage img = new BufferedImage(cw * cols, ch * rows, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < n; i++) {
            if (labels[i] == null) {
                continue;
            }
            int x = i % cols * cw, y = i / cols * ch;
            g.setColor(new Color(255, 255, 255, 200));
            g.fillRect(x, y, cw, ch);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, cw - 1, ch - 1);
            // "left|right": two labels, at the cell's left and right ends
            String[] ends = labels[i].split("\\|");
            label(img, ends[0], x + 2, y, ch, Color.BLACK);
            if (ends.length > 1) {
                // The width is measured with the font label() chooses when ch is 8 or more, so the
                // text ends 2 px from the cell's right edge.
                label(img, ends[1], x + cw - 2 - g.getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, Math.min(12, ch - 2))).stringWidth(ends[1]), y, ch, Color.BLACK);
            }
        }
        g.dispose();
        act.put("/" + name + ".png", png(img));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: one image and its name, then one frame set holding the group count and the
        // groups.
        out.writeShort(1);
        out.writeUTF(name + ".png");
        out.writeShort(1);                       // frame sets
        out.writeShort(groups.length);
        for (int[] group : groups) {
            out.writeShort(group.length);
            for (int seq : group) {
                // Each frame packs sequence index and hold as seq*100 + hold, for example sequence
                // 4 with hold 3 gives 403. Holds must stay below 100.
                out.writeShort(seq * 100 + hold);
            }
        }
        out.writeShort(n);                       // rects of image 0
        for (int i = 0; i < n; i++) {
            // A rect packs width, y and x into one int as w*1000000 + y*1000 + x. With cw 160, ch
            // 64 and 5 columns, cell 6 sits at y 64, x 160 and gives 160064160. This only decodes
            // if x and y stay below 1000.
            out.writeInt(cw * 1000000 + (i / cols * ch) * 1000 + i % cols * cw);
            out.writeShort(ch);
        }
        out.writeShort(n);                       // sequences
        // Each sequence has one part drawing rect i at (offX, offY) and ends with the bounds size.
        for (int i = 0; i < n; i++) {
            out.writeShort(1);
            out.writeShort(offX);
            out.writeShort(offY);
            out.writeByte(0);
            out.writeShort(i);
            out.writeShort(0);
            out.writeBoolean(false);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(boundsW);
            out.writeShort(boundsH);
        }
        act.put("/" + name + ".a", bytes.toByteArray());
    }

    // ---- images ----

    /** cols x rows cells filling w x h, each with its label (or none). */
    static BufferedImage image(int w, int h, Color fill, String[] labels, int cols, int rows) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        // Integer division can leave pixels at the right and bottom edges outside every cell
        // outline.
        int cw = w / cols, ch = h / rows;
        g.setColor(fill.darker());
        for (int i = 0; i < cols * rows; i++) {
            g.drawRect(i % cols * cw, i / cols * ch, cw - 1, ch - 1);
        }
        g.dispose();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                // Labels fill cells in row-major order, each starting 1 px in from the cell's left
                // edge.
                label(img, labels[i], i % cols * cw + 1, i / cols * ch, ch, Color.BLACK);
            }
        }
        return img;
    }

    /**
     * A strip of 10 glyphs 1..9, 0 on a transparent ground, each on a patch of fill; with
     * blankLast (typed digits) the glyphs are blue and the tenth stays empty: an empty cell.
     */
    static BufferedImage digits(int gw, int gh, Color fill, boolean blankLast) {
        BufferedImage img = new BufferedImage(gw * 10, gh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        // With blankLast the tenth patch and glyph are skipped, leaving that cell transparent.
        for (int i = 0; i < (blankLast ? 9 : 10); i++) {
            g.fillRect(i * gw + 1, 1, gw - 2, gh - 2);
            // Indexes 0 to 8 show 1 to 9 and index 9 shows 0, each starting a quarter cell in.
            label(img, i < 9 ? "" + (i + 1) : "0", i * gw + gw / 4, 0, gh, blankLast ? Color.BLUE : Color.BLACK);
        }
        g.dispose();
        return img;
    }

    /**
     * The top 5/8 is an outlined white box and the rest is green fill. With h 16, the box is 10 px
     * tall and the green spans y 10 to 16.
     */
    static BufferedImage timeBar(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1));
        g.drawRect(0, 0, w - 1, h * 5 / 8 - 1);
        g.setColor(new Color(0x40C040));
        g.fillRect(0, h * 5 / 8, w, h - h * 5 / 8);
        g.dispose();
        return img;
    }

    /** The shop screen with its three item rows where the hand points. */
    static BufferedImage shop(int w, int h) {
        BufferedImage img = image(w, h, new Color(0xF0E8D0), null, 1, 1);
        String[] items = {"*  1000", "0  800", "#  500"};
        for (int i = 0; i < 3; i++) {
            // Rows start 20 px above mid-height, spaced h/6 apart; at height 320 they sit at y
            // 140, 193 and 246.
            label(img, items[i], 32, h / 2 - 20 + i * (h / 6), 14, Color.BLACK);
        }
        return img;
    }

    static void label(BufferedImage img, String text, int x, int y, int h, Color color) {
        // Null or empty text draws nothing, which is how blank cells stay empty.
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        // The font size is h - 2, clamped to 6..12 px.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, Math.min(12, h - 2))));
        FontMetrics m = g.getFontMetrics();
        // The baseline is placed so the text is centred vertically within the h-tall band starting
        // at y.
        g.drawString(text, x, y + (h + m.getAscent() - m.getDescent()) / 2);
        g.dispose();
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- banks ----

    static void bank(String name, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: a short entry count, then for each entry its name, an int length and the bytes.
        // LinkedHashMap keeps the order in which entries were put.
        out.writeShort(entries.size());
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue().length);
            out.write(e.getValue());
        }
        Files.write(new File(MakeResources.out, name).toPath(), bytes.toByteArray());
    }
}
