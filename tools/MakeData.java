/*
 * Builds every data pack in memory and writes it to the resource folder. Each builder returns byte
 * arrays of little-endian values written with u8, le16 and le32, and pack wraps a list of them
 * into one block with an offset table. Sprites, layout sections, level records, text, tables and
 * silent sound clips each follow their reader's layout. Layout and level cells are 20-short
 * records built by cell and its typed helpers. Nothing is read back, and each run overwrites the
 * files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the game's data files under src/main/resources: the packs 6 (sprites), layout, text,
 * level, tables and sound, and the BitmapFont file font, each pack one block of raw entries.
 * Run from the repository root: java tools/MakeData.java
 */
public class MakeData {

    /**
     * Resolved against the working directory.
     */
    static final String OUT = "src/main/resources/";
    /**
     * Positions in the sprite pack that main builds, where sprite i is entry i of the 32.
     */
    static final int FONT = 2, UI = 3;
    /**
     * Sprite numbers 17..24 in the same pack, each sized in sprite's switch.
     */
    static final int PLAYER = 17, ENEMY = 18, OBSTACLE = 19, POWERUP = 20, ITEM = 21, BOSS = 22, SCENERY = 23, SHOT = 24;

    /**
     * Builds and writes each pack in turn; the font is written as its own file rather than as a
     * pack.
     */
    public static void main(String[] args) throws IOException {
        List<byte[]> sprites = new ArrayList<>();
        for (int i = 0; i < 32; i++) sprites.add(sprite(i));
        write("6", pack(sprites));
        List<byte[]> sections = new ArrayList<>();
        // Fourteen sections, 0..13; section's default branch builds 13.
        for (int s = 0; s < 14; s++) sections.add(records(section(s)));
        write("layout", pack(sections));
        write("text", pack(List.of(textBlock())));
        write("level", pack(List.of(records(level()))));
        write("tables", pack(tables()));
        List<byte[]> sounds = new ArrayList<>();
        // All 26 sound entries are the same silent clip.
        for (int i = 0; i < 26; i++) sounds.add(silence());
        write("sound", pack(sounds));
        write("font", font());
    }

    static void write(String name, byte[] data) throws IOException {
        Path path = Paths.get(OUT + name);
        // Creates the resources folder on the first run; Files.write replaces any existing file.
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    static void u8(ByteArrayOutputStream out, int v) {
        out.write(v);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so no masking is needed: 0x1234 gives
     * 0x34, 0x12, and -5 gives 0xFB, 0xFF.
     */
    static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static void le32(ByteArrayOutputStream out, int v) {
        // Low half first; v >> 16 keeps the sign, but only the low 16 bits of the high half are
        // written.
        le16(out, v);
        le16(out, v >> 16);
    }

    // One block: u16 entry count, u16 block count 1, u16 block start 0, u32 offsets, then each
    // entry as flag byte 0 (raw) and its bytes.
    static byte[] pack(List<byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le16(out, entries.size());
        le16(out, 1);
        le16(out, 0);
        // A 6-byte header plus entries + 1 offsets; three entries of 10, 0 and 5 bytes give
        // offsets 22, 33, 34 and 40.
        int offset = 6 + 4 * (entries.size() + 1);
        le32(out, offset);
        // Each entry adds its flag byte, so each later offset is where that entry ends and the
        // next one begins.
        for (byte[] entry : entries) le32(out, offset += 1 + entry.length);
        for (byte[] entry : entries) {
            u8(out, 0);
            out.writeBytes(entry);
        }
        return out.toByteArray();
    }

    // ---- sprites, in the form SpriteData.load reads ----

    // Returns frames and animations: frame f is one module at (x, y) of size w x h, animation a
    // is one step of frame a, duration 1.
    static byte[] sprite(int id) {
        // count frames of w x h; sprites not listed get one 16 x 16 frame.
        int count, w, h;
        // Centred frames put the module's top-left at minus half the size, so a 56 x 56 player
        // frame starts at -28, -28. The UI sprite uses uiFrame's offsets instead.
        boolean centred = true;
        switch (id) {
            case 0: count = 1; w = 160; h = 96; break;
            case 1: count = 1; w = 200; h = 100; break;
            case UI: count = 160; w = 48; h = 48; centred = false; break;
            case 4: case 12: case 13: case 16: count = 64; w = 32; h = 32; break;
            case 5: count = 40; w = 32; h = 32; break;
            case 6: count = 48; w = 48; h = 48; break;
            case 8: case 9: count = 16; w = 32; h = 32; break;
            case 10: count = 24; w = 48; h = 48; break;
            case 15: count = 16; w = 40; h = 40; break;
            case 14: count = 80; w = 24; h = 24; break;
            case 28: case 30: case 31: count = 8; w = 48; h = 48; break;
            case 29: count = 56; w = 32; h = 32; break;
            case PLAYER: count = 128; w = 56; h = 56; break;
            case ENEMY: count = 128; w = 48; h = 48; break;
            case OBSTACLE: count = 128; w = 64; h = 64; break;
            case POWERUP: count = 128; w = 40; h = 40; break;
            case ITEM: count = 128; w = 24; h = 24; break;
            case BOSS: count = 128; w = 120; h = 120; break;
            case SCENERY: count = 128; w = 48; h = 48; break;
            case SHOT: count = 128; w = 24; h = 24; break;
            default: count = 1; w = 16; h = 16; break;
        }
        List<int[]> modules = new ArrayList<>();
        int[][] frames = new int[count][];
        for (int f = 0; f < count; f++) {
            // m holds width, height, x and y, and uiFrame replaces it for the UI sprite.
            int[] m = {w, h, centred ? -w / 2 : 0, centred ? -h / 2 : 0};
            if (id == UI) m = uiFrame(f);
            int k = 0;
            while (k < modules.size() && (modules.get(k)[0] != m[0] || modules.get(k)[1] != m[1])) k++;
            if (k == modules.size()) modules.add(new int[] {m[0], m[1]});
            // Frame f keeps the module index and its top-left offset.
            frames[f] = new int[] {k, m[2], m[3]};
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le16(out, modules.size());
        for (int[] m : modules) {
            le16(out, m[0]);
            le16(out, m[1]);
        }
        u8(out, 16);
        // Sixteen palette colours, all 0 except in the font sprite, whose colour 1 is opaque black
        // and the rest opaque white.
        for (int p = 0; p < 16; p++) le32(out, id == FONT ? (p == 1 ? 0xFF000000 : 0xFFFFFFFF) : 0);
        le16(out, count);
        for (int f = 0; f < count; f++) {
            // Frames 67..77 of sprite 14 become coin patterns, with one module-0 entry per coin at
            // the pattern's position.
            if (id == 14 && f >= 67 && f <= 77) {
                int[][] coins = coinPattern(f);
                u8(out, coins.length);
                for (int[] c : coins) {
                    le16(out, 0);
                    le16(out, c[0]);
                    le16(out, c[1]);
                }
            } else {
                // Otherwise one module per frame: index, x, y.
                u8(out, 1);
                le16(out, frames[f][0]);
                le16(out, frames[f][1]);
                le16(out, frames[f][2]);
            }
        }
        // One animation per frame, in the step layout SpriteDataTest also writes: step count 1,
        // frame a, duration byte 1, offset 0, 0.
        le16(out, count);
        for (int a = 0; a < count; a++) {
            u8(out, 1);
            le16(out, a);
            u8(out, 1);
            le16(out, 0);
            le16(out, 0);
        }
        // Only the font sprite has a trailing record, which carries the string font, the name main
        // writes the font file under; every other sprite ends with a single 0.
        if (id == FONT) {
            u8(out, 1);
            u8(out, 6);
            u8(out, 2);
            u8(out, 4);
            out.writeBytes("font".getBytes());
            le16(out, 0);
        } else {
            u8(out, 0);
        }
        return out.toByteArray();
    }

    // Size and top-left of the UI sprite's frames, chosen per use: buttons get the sizes their
    // touch rectangles need, slot symbols hang above their cell's y.
    static int[] uiFrame(int f) {
        // Returned as width, height, x, y; any frame not matched below is 48 x 48 at the origin.
        if (f <= 1) return new int[] {40, 40, 0, 0};
        if (f <= 5 || f == 8 || f == 9) return new int[] {96, 38, 0, 0};
        if (f >= 10 && f <= 15) return new int[] {72, 72, 0, 0};
        // Slot symbol frames 29..36 hang 100 above their cell, so a symbol cell at y 244 is drawn
        // from 144.
        if (f >= 29 && f <= 36) return new int[] {96, 96, 0, -100};
        switch (f) {
            case 110: return new int[] {200, 64, 0, 0};
            case 111: return new int[] {140, 56, 0, 0};
            case 112: return new int[] {64, 64, 0, 0};
            case 113: return new int[] {100, 56, 0, 0};
            case 114: return new int[] {150, 60, 0, 0};
            case 115: return new int[] {120, 120, 0, 0};
            case 116: return new int[] {80, 80, 0, 0};
            default: return new int[] {48, 48, 0, 0};
        }
    }

    // Coin positions of sprite 14's pattern frames 67..77 (read as module positions).
    static int[][] coinPattern(int f) {
        List<int[]> c = new ArrayList<>();
        // Up to 12 coins 40 apart: patterns that test i < 8 keep 8, 73 keeps 9, and the rest keep
        // all 12.
        for (int i = 0; i < 12; i++) {
            switch (f) {
                case 67: if (i < 8) c.add(new int[] {i * 40, 0}); break;
                case 68: if (i < 8) c.add(new int[] {i * 40, i % 2 * 40}); break;
                // Two rows of six, at y 200 and 240.
                case 69: c.add(new int[] {i % 6 * 40, 200 + i / 6 * 40}); break;
                // A line whose y drops 35 per coin, from (0, 380) to (280, 135).
                case 70: if (i < 8) c.add(new int[] {i * 40, 380 - i * 35}); break;
                case 71: if (i < 8) c.add(new int[] {i * 40, 100 + i * 35}); break;
                case 72: c.add(new int[] {i % 4 * 40, 180 + i / 4 * 40}); break;
                case 73: if (i < 9) c.add(new int[] {i * 40, 160 + Math.abs(i - 4) * 40}); break;
                // Eight points 45 degrees apart on a circle of radius 80 around (120, 240).
                case 74: if (i < 8) c.add(new int[] {120 + (int) Math.round(Math.cos(i * Math.PI / 4) * 80), 240 + (int) Math.round(Math.sin(i * Math.PI / 4) * 80)}); break;
                case 75: c.add(new int[] {i % 6 * 40, i < 6 ? 120 : 360}); break;
                case 76: c.add(new int[] {i * 40, 240 + (int) Math.round(Math.sin(i * Math.PI / 4) * 60)}); break;
                // Frame 77: one row of 12 at y 240.
                default: c.add(new int[] {i * 40, 240}); break;
            }
        }
        return c.toArray(new int[0][]);
    }

    // ---- layout sections and game-object records: runs of little-endian shorts ----

    static byte[] records(short[][] cells) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 20-short record becomes 40 bytes, written in cell order.
        for (short[] cell : cells) for (short v : cell) le16(out, v);
        return out.toByteArray();
    }

    // A 20-short record: type, id, x, y, 15 more shorts.
    static short[] cell(int type, int id, int x, int y) {
        short[] c = new short[20];
        c[0] = (short) type;
        c[1] = (short) id;
        c[2] = (short) x;
        c[3] = (short) y;
        // [4] is 15 in every record, and the other unset shorts stay 0.
        c[4] = 15;
        return c;
    }

    // Type 101: sprite, animation (kept because flags [7] are -1), palette 0, visible.
    static short[] spr(int x, int y, int sprite, int anim, boolean visible) {
        short[] c = cell(101, 0, x, y);
        c[5] = (short) sprite;
        c[6] = (short) anim;
        c[7] = -1;
        c[10] = (short) (visible ? 1 : 0);
        c[13] = -1;
        return c;
    }

    // Type 102: box w x h, font sprite, palette 0, centred, one line or wrapped (mode 2).
    static short[] txt(int x, int y, int w, int h, int text, boolean visible, boolean wrap) {
        short[] c = cell(102, 0, x, y);
        c[5] = (short) w;
        c[6] = (short) h;
        c[7] = FONT;
        // A single-line box sets [9] and [10] to 1 and uses mode 1; a wrapped box leaves them 0
        // and uses mode 2.
        c[9] = (short) (wrap ? 0 : 1);
        c[10] = (short) (wrap ? 0 : 1);
        c[12] = (short) (wrap ? 2 : 1);
        c[17] = (short) text;
        c[18] = (short) (visible ? 1 : 0);
        return c;
    }

    // Type 106: UI sprite frame (pressed frame given), label centred on the frame.
    static short[] btn(int x, int y, int frame, int pressed, int text, boolean visible) {
        short[] c = cell(106, 0, x, y);
        int[] f = uiFrame(frame);
        c[5] = UI;
        c[6] = (short) frame;
        c[8] = (short) pressed;
        c[10] = (short) (visible ? 1 : 0);
        c[11] = (short) text;
        c[12] = -1;
        c[13] = -1;
        c[14] = FONT;
        // The label's centre is half the frame's size, so frame 111 (140 x 56) gives 70, 28.
        c[15] = (short) (f[0] / 2);
        c[16] = (short) (f[1] / 2);
        return c;
    }

    static short[] btn(int x, int y, int frame, int text, boolean visible) {
        // Same frame when pressed and when released.
        return btn(x, y, frame, frame, text, visible);
    }

    // Type 103: w x h rectangle of colour argb, always drawn.
    static short[] rect(int x, int y, int w, int h, int argb) {
        short[] c = cell(103, 0, x, y);
        c[5] = (short) w;
        c[6] = (short) h;
        // >>> keeps alpha unsigned, so 0xFFE6C828 splits into 255, 230, 200, 40.
        c[7] = (short) (argb >>> 24);
        c[8] = (short) (argb >> 16 & 255);
        c[9] = (short) (argb >> 8 & 255);
        c[10] = (short) (argb & 255);
        return c;
    }

    // Type 110: touch area w x h, disabled ([7] 0); the shop reads its rectangle.
    static short[] area(int x, int y, int w, int h) {
        short[] c = cell(110, 0, x, y);
        c[5] = (short) w;
        c[6] = (short) h;
        // [7] keeps the 0 that cell set.
        return c;
    }

    static short[][] section(int s) {
        // Each array is sized to one past the highest cell index the screen uses; slots left null
        // become placeholders at the end.
        short[][] c;
        switch (s) {
            case 0:
                c = new short[2][];
                // Cell 0 stays a placeholder, and only cell 1 is text.
                c[1] = txt(0, 420, 800, 40, 0, true, false);
                break;
            case 1:
                c = new short[3][];
                c[0] = txt(0, 120, 800, 60, 1, true, false);
                // Cells 1 and 2 are the two buttons StartTest and SoundTest tap, 1 1 and 1 2.
                c[1] = btn(200, 260, 111, 2, true);
                c[2] = btn(460, 260, 111, 3, true);
                break;
            case 2:
                c = new short[27][];
                // Five UI frame-0 sprites 44 apart, from x 10 to 186.
                for (int i = 0; i <= 4; i++) c[i] = spr(10 + 44 * i, 8, UI, 0, true);
                c[6] = btn(660, 340, 115, -1, true);
                c[7] = rect(630, 340, 16, 120, 0xFFE6C828);
                c[10] = spr(630, 300, UI, 112, false);
                c[11] = txt(440, 8, 200, 30, -1, true, false);
                c[12] = txt(440, 42, 200, 30, -1, true, false);
                c[13] = btn(726, 8, 112, -1, true);
                // Frames 10 and 11, released and pressed.
                c[14] = btn(10, 390, 10, 11, -1, false);
                c[15] = spr(86, 420, UI, 113, false);
                c[16] = spr(-300, 150, UI, 117, true);
                c[17] = txt(20, 160, 260, 40, -1, false, false);
                c[18] = spr(400, 8, 8, 0, true);
                c[20] = spr(400, 60, 29, 0, false);
                c[21] = spr(300, 200, 6, 44, false);
                c[22] = txt(313, 217, 300, 60, -1, false, true);
                c[24] = txt(0, 120, 800, 40, -1, false, false);
                c[25] = spr(120, 240, UI, 118, false);
                c[26] = spr(120, 120, UI, 119, false);
                break;
            case 3:
                c = new short[7][];
                // Cells 1 and 2 share one 400 x 16 rectangle in two colours.
                c[1] = rect(200, 380, 400, 16, 0xFF3C3C3C);
                c[2] = rect(200, 380, 400, 16, 0xFFE6C828);
                c[4] = txt(0, 40, 800, 40, 4, true, false);
                c[5] = txt(0, 420, 800, 40, 5, false, false);
                c[6] = txt(50, 180, 700, 140, -1, true, true);
                break;
            case 4:
                c = new short[9][];
                background(c);
                c[5] = txt(0, 40, 800, 40, 6, true, false);
                c[7] = btn(20, 410, 111, 7, true);
                c[8] = txt(100, 150, 600, 150, -1, true, true);
                break;
            case 5:
                c = new short[14][];
                background(c);
                // Two pages side by side: cells 8..10 repeat cells 5..7 800 further right.
                c[5] = spr(400, 60, UI, 134, true);
                c[6] = spr(400, 100, UI, 151, true);
                c[7] = txt(100, 330, 600, 60, 253, true, true);
                c[8] = spr(1200, 60, UI, 134, true);
                c[9] = spr(1200, 100, UI, 152, true);
                c[10] = txt(900, 330, 600, 60, 254, true, true);
                c[11] = btn(20, 410, 111, 7, true);
                c[12] = txt(0, 10, 800, 36, 9, true, false);
                c[13] = spr(280, 440, UI, 135, true);
                break;
            case 6:
                c = new short[33][];
                c[0] = txt(0, 4, 800, 36, 12, true, false);
                background(c);
                for (int k = 0; k < 4; k++) {
                    int x = 20 + 260 * k, i = 5 + 6 * k;
                    c[i] = spr(x, 360, UI, 133, true);
                    c[i + 1] = spr(x + 70, 60, UI, 91 + k, true);
                    c[i + 2] = btn(x + 50, 290, 111, 10, true);
                    c[i + 3] = txt(x, 140, 240, 40, -1, true, false);
                    c[i + 4] = txt(x, 190, 240, 40, -1, true, false);
                    c[i + 5] = spr(x + 96, 240, 4, 0, false);
                }
                c[29] = btn(640, 410, 111, 7, true);
                c[32] = spr(20, 440, UI, 132, true);
                break;
            case 7:
                c = new short[21][];
                c[0] = spr(100, 20, UI, 131, true);
                c[1] = txt(100, 30, 600, 40, 11, true, false);
                c[2] = txt(120, 330, 250, 36, 13, true, false);
                c[8] = btn(200, 400, 111, 19, true);
                c[9] = btn(460, 400, 111, 20, true);
                c[10] = txt(400, 330, 250, 36, -1, true, false);
                for (int k = 0; k < 5; k++) {
                    // Five label and value rows 50 apart from y 80: labels 11..15 with texts
                    // 14..18, values 16..20.
                    c[11 + k] = txt(120, 80 + 50 * k, 250, 36, 14 + k, true, false);
                    c[16 + k] = txt(400, 80 + 50 * k, 250, 36, -1, true, false);
                }
                break;
            case 8:
                c = new short[8][];
                c[0] = spr(250, 40, UI, 129, true);
                c[1] = txt(250, 50, 300, 40, 21, true, false);
                // Four buttons 80 apart from y 110, with texts 22..25.
                for (int k = 0; k < 4; k++) c[2 + k] = btn(300, 110 + 80 * k, 110, 22 + k, true);
                c[6] = spr(510, 190, UI, 130, false);
                c[7] = spr(510, 270, UI, 130, false);
                break;
            case 9:
                c = new short[21][];
                c[0] = spr(40, 20, UI, 128, true);
                c[1] = txt(40, 30, 600, 36, 26, true, false);
                c[8] = btn(716, 20, 112, 27, true);
                for (int k = 0; k < 6; k++) {
                    c[9 + k] = btn(40 + 120 * k, 400, 113, -1, true);
                    // Six tab buttons 120 apart and six text pages in one place, of which only
                    // cell 15 starts visible.
                    c[15 + k] = txt(60, 80, 680, 300, -1, k == 0, true);
                }
                break;
            case 10:
                c = new short[14][];
                // Every cell of this section is placed relative to y0 = 480.
                int y0 = 480;
                c[0] = spr(180, y0, UI, 120, true);
                c[1] = rect(230, y0 + 85, 340, 12, 0xFF3C3C3C);
                c[2] = spr(190, y0 + 10, UI, 121, true);
                c[3] = rect(230, y0 + 85, 340, 12, 0xFFE6C828);
                c[4] = txt(180, y0, 440, 30, 28, true, false);
                c[6] = txt(200, y0 + 30, 400, 50, -1, true, true);
                c[7] = btn(230, y0 + 105, 111, 29, true);
                c[8] = btn(430, y0 + 105, 111, 30, true);
                c[9] = spr(150, 120, UI, 122, true);
                c[10] = txt(170, 140, 460, 200, -1, true, true);
                c[11] = btn(100, 380, 111, 31, true);
                c[12] = btn(560, 380, 111, 32, true);
                c[13] = btn(330, 380, 111, 33, false);
                break;
            case 11:
                c = new short[101][];
                c[5] = spr(170, 0, UI, 136, true);
                // The same rectangle as the tables' entry 170, 47, 460, 336; four rows of 84 fill
                // its height.
                c[6] = area(170, 47, 460, 336);
                for (int r = 0; r < 4; r++) {
                    // Row r takes nine cells from 7 + 9r at y 47 + 84r, so row 3 is cells 34..42
                    // at y 299.
                    int i = 7 + 9 * r, y = 47 + 84 * r;
                    c[i] = btn(170, y, 116, -1, true);
                    c[i + 1] = spr(178, y + 10, 4, 0, true);
                    c[i + 2] = spr(470, y + 50, UI, 137, true);
                    c[i + 3] = spr(260, y + 46, UI, 73, false);
                    c[i + 4] = btn(520, y + 2, 8, 9, -1, true);
                    // In row 0 this is cell 12, which ShopTest and TutorialTest tap to buy.
                    c[i + 5] = btn(520, y + 44, 2, 3, -1, true);
                    c[i + 6] = txt(260, y + 2, 250, 24, -1, true, false);
                    c[i + 7] = txt(350, y + 46, 120, 34, -1, true, false);
                    c[i + 8] = txt(260, y + 26, 250, 20, -1, true, false);
                }
                c[44] = spr(380, 0, UI, 123, false);
                c[45] = spr(380, 384, UI, 124, true);
                for (int k = 0; k < 3; k++) {
                    // Three buttons 155 apart, each with a text cell over it.
                    c[46 + k] = btn(175 + 155 * k, 420, 111, -1, true);
                    c[49 + k] = txt(175 + 155 * k, 420, 140, 56, -1, true, false);
                }
                for (int k = 0; k < 4; k++) {
                    // Four sprites 40 apart from x 640, with their text cells 89..92 at y 296.
                    c[58 + k] = spr(640 + 40 * k, 262, UI, 125 + k, false);
                    c[89 + k] = txt(640 + 40 * k, 296, 40, 22, -1, true, false);
                }
                // Cell 63 is the button ShopTest and TutorialTest tap to start the round.
                c[63] = btn(640, 410, 114, 41, true);
                c[64] = btn(8, 327, 114, 38, true);
                c[65] = btn(8, 117, 114, 35, true);
                c[66] = btn(8, 187, 114, 36, true);
                c[67] = btn(8, 257, 114, 37, true);
                c[68] = spr(645, 96, UI, 138, false);
                c[70] = spr(700, 96, UI, 139, false);
                c[71] = spr(645, 140, UI, 4, true);
                c[72] = btn(8, 47, 114, 34, true);
                c[73] = btn(640, 196, 114, 39, true);
                c[74] = btn(8, 410, 114, 7, true);
                c[75] = btn(640, 326, 114, 40, true);
                c[79] = txt(640, 4, 156, 36, -1, true, false);
                c[80] = spr(645, 44, 12, 0, false);
                c[81] = spr(770, 44, 5, 23, true);
                c[82] = spr(730, 44, 5, 1, true);
                c[83] = spr(690, 44, 5, 12, true);
                c[85] = spr(645, 140, 4, 0, false);
                c[86] = spr(760, 168, UI, 137, true);
                c[87] = txt(690, 140, 110, 24, -1, true, false);
                c[88] = txt(690, 166, 70, 24, -1, true, false);
                c[98] = spr(280, 160, 6, 44, false);
                c[99] = txt(291, 270, 300, 60, -1, false, true);
                c[100] = btn(325, 215, 114, 42, false);
                break;
            case 12:
                c = new short[15][];
                background(c);
                c[5] = spr(300, 40, UI, 125, true);
                c[6] = spr(90, 100, UI, 146, false);
                c[7] = btn(300, 300, 110, 41, true);
                // Four hidden buttons 70 apart, with texts 24, 23, 43 and 48.
                for (int k = 0; k < 4; k++) c[8 + k] = btn(20, 110 + 70 * k, 112, new int[] {24, 23, 43, 48}[k], false);
                c[12] = spr(90, 110, UI, 130, false);
                c[13] = spr(90, 180, UI, 130, false);
                c[14] = btn(20, 400, 112, 49, true);
                // Laid out where the slide-in (updateOptionsScreen) starts: it brings 5 down and 6-14 up by 280.
                for (int i = 5; i <= 14; i++) c[i][3] += i == 5 ? -280 : 280;
                break;
            default:
                c = new short[38][];
                c[0] = spr(0, 0, UI, 126, true);
                c[1] = spr(160, 120, UI, 127, true);
                c[3] = spr(20, 100, UI, 147, true);
                c[4] = spr(20, 180, UI, 148, true);
                // A 3 x 3 grid where k / 3 picks the column (x 180, 330, 480) and k % 3 the row (y
                // 244, 354, 464); frames cycle 29..36, so cell 13 repeats 29.
                for (int k = 0; k < 9; k++) c[5 + k] = spr(180 + 150 * (k / 3), 244 + 110 * (k % 3), UI, 29 + k % 8, true);
                c[26] = txt(180, 20, 440, 40, -1, true, false);
                c[28] = spr(600, 20, 9, 0, true);
                // Cells 29, 35 and 37 are the ones SlotTest taps to spin, buy a spin and cash out.
                c[29] = btn(620, 120, 114, 56, true);
                c[30] = txt(20, 60, 150, 30, -1, true, false);
                c[31] = txt(20, 260, 150, 60, -1, true, true);
                c[33] = txt(20, 130, 140, 30, -1, true, false);
                c[34] = txt(20, 210, 140, 30, -1, true, false);
                c[35] = btn(620, 200, 114, 57, true);
                c[36] = btn(620, 280, 114, 38, true);
                c[37] = btn(620, 360, 114, 58, true);
                break;
        }
        for (int i = 0; i < c.length; i++) {
            // Placeholder type 109 for unused slots, so every index reads a full record.
            if (c[i] == null) c[i] = cell(109, i, 0, 0);
            // Overwrites [1] with the index, replacing the 0 the helpers set.
            c[i][1] = (short) i;
        }
        return c;
    }

    // Cells 1..4: two screen-wide background layers, each in two halves side by side.
    static void background(short[][] c) {
        // i = 1..4 gives (0, 0), (800, 0), (0, 240) and (800, 240), with UI frames 141..144.
        for (int i = 1; i <= 4; i++) c[i] = spr(i % 2 == 1 ? 0 : 800, i <= 2 ? 0 : 240, UI, 140 + i, true);
    }

    // ---- level records (parseRecords / Actor.create) ----

    static short[] obj(int type, int x, int y, int sprite, int anim, int size) {
        short[] c = cell(type, 0, x, y);
        c[5] = (short) sprite;
        c[6] = (short) anim;
        // [8] is 1 for every object, and [9] holds size - 10, so the player's 32 is stored as 22.
        c[8] = 1;
        c[9] = (short) (size - 10);
        return c;
    }

    static short[][] level() {
        List<short[]> r = new ArrayList<>();
        // The scroll anchor rests at y -542, where the special item's dive climbs back to: 26
        // steps of 20 take it down to -22, where the dive levels out.
        short[] c = obj(1003, 0, -542, SCENERY, 0, 10);
        c[12] = 8;
        r.add(c);
        for (int k = 1; k <= 2; k++) {
            c = cell(1003, 0, 0, 0);
            c[7] = (short) (k == 1 ? 40 : 440);
            c[11] = (short) k;
            r.add(c);
        }
        // Two ground pieces, a screen width apart; their speed [16] is the one the ground's items
        // and power-ups move at.
        for (int k = 0; k < 2; k++) {
            c = obj(1002, k * 800, 456, SCENERY, 0, 10);
            c[16] = 8;
            r.add(c);
        }
        c = obj(1005, 0, 0, SHOT, 0, 10);
        c[11] = 16;
        r.add(c);
        c = obj(1000, 120, 240, PLAYER, 55, 32);
        c[14] = 1;
        r.add(c);
        c = obj(1006, 0, 0, POWERUP, 0, 30);
        r.add(c);
        // Five item records, each with animation and [16] both set to k.
        for (int k = 0; k < 5; k++) {
            c = obj(1007, 0, 0, ITEM, k, 20);
            c[16] = (short) k;
            r.add(c);
        }
        for (int k = 0; k < 4; k++) {
            c = obj(1004, 0, 0, OBSTACLE, k, 40);
            c[12] = (short) k;
            r.add(c);
        }
        // Sixteen enemy records that differ only in animation and [13], both k.
        for (int k = 0; k < 16; k++) {
            c = obj(1001, 0, 0, ENEMY, k, 35);
            c[11] = 100;
            c[12] = 6;
            c[13] = (short) k;
            c[14] = 300;
            r.add(c);
        }
        c = obj(1008, 900, 240, BOSS, 0, 90);
        c[11] = 30;
        c[12] = 3000;
        c[13] = 1000;
        c[14] = 3;
        c[15] = 6;
        c[16] = 4;
        r.add(c);
        return r.toArray(new short[0][]);
    }

    // ---- text block 0: u8 block, s32 count, s32 end offsets, UTF-8 bytes ----

    static byte[] textBlock() {
        // 272 strings, T0 to T271, except 47, which is T47 %s0.
        int count = 272;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        u8(out, 0);
        le32(out, count);
        for (int i = 0; i < count; i++) {
            text.writeBytes((i == 47 ? "T47 %s0" : "T" + i).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Each offset is where its string ends in the text area: T0..T9 take 2 bytes each and
            // end at 2..20, and T10 ends at 23.
            le32(out, text.size());
        }
        // The strings follow the header with no separators; SlotTest parses the number back after
        // the leading T.
        out.writeBytes(text.toByteArray());
        return out.toByteArray();
    }

    // ---- tables: readArray form, s32 elements ----

    static byte[] ints(int... v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        u8(out, 0x22);
        // The length is one byte, so at most 255 elements; the 91-entry cosine table fits.
        u8(out, v.length);
        for (int x : v) le32(out, x);
        return out.toByteArray();
    }

    static byte[] ints2(int[]... v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading byte differs by depth, and each nested row is a whole ints entry.
        u8(out, 0x26);
        u8(out, v.length);
        for (int[] x : v) out.writeBytes(ints(x));
        return out.toByteArray();
    }

    static byte[] ints3(int[][]... v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three levels: ints3 holds ints2 entries, which hold ints entries.
        u8(out, 0x36);
        u8(out, v.length);
        for (int[][] x : v) out.writeBytes(ints2(x));
        return out.toByteArray();
    }

    static List<byte[]> tables() {
        List<byte[]> t = new ArrayList<>();
        int[] rewards = new int[16];
        // Sixteen rewards from 100 to 850, in steps of 50.
        for (int k = 0; k < 16; k++) rewards[k] = 100 + 50 * k;
        t.add(ints(rewards));
        t.add(ints2(new int[] {0, 10, 20}, new int[] {0, 6, 12}, new int[] {30, 30, 30}, new int[] {40, 40, 40}));
        int[] looks = {100, 200, 400, 800, 1600, 3200}, equip = {50, 100, 150, 200, 300, 500}, upgrades = {500, 800, 1200, 1600, 2000}, consumables = {300, 500, 800, 1000};
        // Price rows per kind, each repeated three times; ShopTest's equip cost of 50 is the first
        // equip price.
        t.add(ints3(new int[][] {looks, looks, looks}, new int[][] {equip, equip, equip},
                new int[][] {upgrades, upgrades, upgrades}, new int[][] {consumables, consumables, consumables}));
        int[][] levels = new int[5][5];
        // levels[l][k] = (l + 1) * 500 + k * 100, so row 1, entry 3 is 1300.
        for (int l = 0; l < 5; l++) for (int k = 0; k < 5; k++) levels[l][k] = (l + 1) * 500 + k * 100;
        t.add(ints2(levels));
        t.add(ints2(new int[] {95, 101, 107}, new int[] {113, 119, 125}, new int[] {131, 131, 131}, new int[] {136, 136, 136}));
        t.add(ints2(new int[] {140, 146, 152}, new int[] {158, 164, 170}, new int[] {176, 176, 176}, new int[] {181, 181, 181}));
        t.add(ints2(new int[] {0, 168}, new int[] {0, 168}, new int[] {0, 84}, new int[] {0, 0}));
        t.add(ints(3, 3, 2, 1));
        t.add(ints(1000, 2000, 3500, 5000, 7500, 10000, 15000, 20000, 30000, 50000));
        t.add(ints(63, 73, 75, 79, 80, 81, 82, 83, 68, 70, 71, 85, 86, 87, 88, 58, 59, 60, 61, 89, 90, 91, 92));
        // The indices of section 11's six left-hand buttons.
        t.add(ints(72, 65, 66, 67, 64, 74));
        // Section 11's touch area as x, y, w, h.
        t.add(ints(170, 47, 460, 336));
        // The three coin prizes SlotTest expects for symbols 29..31.
        t.add(ints(100, 300, 1000));
        t.add(ints(5, 8, 11));
        t.add(ints(1000, 3000, 6000, 15000, 40000, 100000, 200));
        // Twelve rows of section 11 cells, the last two empty. The first five start with the cells
        // TutorialTest taps in order (100, 12, 65, 11, 63) and are each followed by cells 98 and
        // 99, the sprite and wrapped text there.
        t.add(ints2(new int[] {100, 98, 99}, new int[] {12, 98, 99}, new int[] {65, 98, 99}, new int[] {11, 98, 99},
                new int[] {63, 98, 99}, new int[] {21, 22}, new int[] {21, 22}, new int[] {6, 21, 22}, new int[] {21, 22},
                new int[] {21, 22}, new int[0], new int[0]));
        // Five identical rows of six durations, from 5000 to 10000 in steps of 1000.
        int[] durations = {5000, 6000, 7000, 8000, 9000, 10000};
        t.add(ints2(durations, durations, durations, durations, durations));
        // Two rows: six zeros, and the odd numbers 1..11.
        t.add(ints2(new int[6], new int[] {1, 3, 5, 7, 9, 11}));
        int[] cosine = new int[91];
        // Cosine of 0..90 degrees scaled by 256, so 0 gives 256, 60 gives 128 and 90 gives 0.
        for (int a = 0; a <= 90; a++) cosine[a] = (int) Math.round(Math.cos(Math.toRadians(a)) * 256);
        t.add(ints(cosine));
        return t;
    }

    // ---- sound: 8-bit mono PCM WAV, 8000 Hz, 400 samples of silence ----

    static byte[] silence() {
        // 400 samples at 8000 Hz last 50 ms.
        int n = 400;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        // The RIFF size counts everything after its first 8 bytes: 36 + 400 = 436.
        le32(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes());
        le32(out, 16);
        // PCM format 1, one channel.
        le16(out, 1);
        le16(out, 1);
        le32(out, 8000);
        // Byte rate 8000 = 8000 Hz × 1 channel × 1 byte, then block align 1 and 8 bits per sample.
        le32(out, 8000);
        le16(out, 1);
        le16(out, 8);
        out.writeBytes("data".getBytes());
        le32(out, n);
        // 0x80 is the midpoint of unsigned 8-bit samples, that is silence; SoundTest compares the
        // written data against it.
        for (int i = 0; i < n; i++) u8(out, 0x80);
        return out.toByteArray();
    }

    // ---- BitmapFont: u16 glyph count, u8 size, u8 bit depth, u8 pixel mode, then per glyph
    // u16 char, u8 advance and (advance * size >> 3) + 1 bytes of 1-bit pixels (all clear) ----

    static byte[] font() {
        int size = 16, advance = 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 94 glyphs, for characters 33 to 126.
        le16(out, 126 - 33 + 1);
        u8(out, size);
        u8(out, 1);
        u8(out, 0);
        for (int ch = 33; ch <= 126; ch++) {
            le16(out, ch);
            u8(out, advance);
            // (8 * 16 >> 3) + 1 = 17 zero bytes per glyph, so every glyph is blank.
            out.writeBytes(new byte[(advance * size >> 3) + 1]);
        }
        return out.toByteArray();
    }
}
