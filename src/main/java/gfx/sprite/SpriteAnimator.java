/*
 * Loads sprite animation data from a binary description and draws it one frame per paint call.
 * load gets the raw bytes from an ImageBank or a /bys resource, then decodes images, frame sets
 * made of groups, clip rectangles for each image, and sequences of placed parts. The decoded
 * result is stored per name in a static table. Each entry of the selected group encodes a sequence
 * index in its hundreds and a tick delay in its last digit. paint draws that sequence's parts and
 * moves to the next entry once the delay has passed. Static name-indexed arrays keep images and
 * raw data across instances only while cachingMode is 1, and clearCache empties them all.
 */
package gfx.sprite;

import app.RemoteImages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
    public int posX;
    public int posY;
    private byte groupIndex = 0;
    private int frame;
    private int pauseTicks = 0;
    /**
     * Maps a load name to its decoded CachedSprite, whose arrays are shared by every instance
     * loaded under that name.
     */
    private static Hashtable sequenceCache = new Hashtable();
    private static byte imageCount = 0;
    private static byte dataCount;
    /**
     * Counts load calls; clearCache sets it back to 1.
     */
    private static int loadGeneration = 0;
    /**
     * Parallel to cachedImages: a name and its image share a slot, imageCount slots are filled,
     * and capacity is 30.
     */
    private static String imageNames[] = new String[30];
    private static Image cachedImages[] = new Image[30];
    /**
     * Parallel to dataNames and filled up to dataCount, with the same capacity of 30.
     */
    private static byte cachedData[][] = new byte[30][];
    private static String dataNames[] = new String[30];
    private static boolean clipEnabled = false;
    private static boolean busy = false;
    private static boolean paused = false;
    /**
     * False after a failed load; setFrameGroup then ignores calls.
     */
    private boolean ready = true;
    private static int frameCount = 0;
    private FrameSet currentFrameSet;
    private ShortTable currentFrames;
    private Sequence currentSequence;
    /**
     * Static, so it is shared by all instances: load sets it true, and any failing image, resource
     * or parse step sets it false.
     */
    private static boolean loadOk;
    private int frameSetIndex;
    /**
     * Paint calls since the frame last advanced, compared with the delay digit of the current
     * entry.
     */
    private byte tickCounter;
    private int holdTicks;
    private int lastFrame;
    private boolean finished;
    /**
     * Only a value of 1 lets loadImage and loadData store new entries in the static arrays.
     */
    private static byte cachingMode = 0;
    private boolean playing = true;
    /**
     * Paint calls left with the shifted position; paint counts these down, and frames do not
     * advance until both are 0.
     */
    private int shiftXTicks;
    private int shiftYTicks;
    private int shiftOffsetX;
    private int shiftOffsetY;
    private Image frameImages[];
    private FrameRect frameRects[][];
    private FrameSet frameSets[];
    private Sequence sequences[];

    // 设置动画是否运行
    public final void setPlaying(boolean v) {
        this.playing = v;
    }

    // 开启一次偏移显示（参数未使用，固定为 1 帧、偏移 2）
    public final void setShiftX(int ticks, int offsetX) {
        shiftXTicks    = 1;
        shiftOffsetX   = 2;
    }

    /**
     * Same as setShiftX, but for the vertical shift, which paint subtracts from y so the sprite is
     * drawn higher.
     */
    public final void setShiftY(int ticks, int offsetY) {
        shiftYTicks  = 1;
        shiftOffsetY = 2;
    }

    // 动画是否播放完毕
    public final boolean isFinished() {
        return finished;
    }

    // 渲染
    public final void paint(Graphics g, int x, int y) {
        if (lastFrame != frame) {
            lastFrame = frame;
        }

        if (currentFrames == null) {
            // 无可用帧
        }
        else {
            int shiftX = 0;
            int shiftY  = 0;

            // 检查当前帧是否有效
            if (frame > currentFrames.values.length - 1 || frame < 0)
                frame = 0;

            // A shift applies on paints where the remaining count is odd, so the count of 1 set by
            // setShiftX gives one shifted paint.
            if (shiftXTicks % 2 == 1) {
                shiftX = shiftOffsetX;
            }

            if (shiftYTicks % 2 == 1) {
                shiftY = shiftOffsetY;
            }

            // An entry of 1203 draws sequence 12 and waits 3 ticks; the tens digit is not used for
            // timing.
            int sequenceIdx = currentFrames.values[frame];
            sequenceIdx /= 100;
            this.currentSequence = this.sequences[sequenceIdx];
            if (this.currentSequence != null) {
                // Parts are drawn in order, so later parts cover earlier ones, each at its own
                // offset from the paint position.
                for (short i = 0; i < this.currentSequence.partCount; i++) {
                    drawFrameRegion(g, this.currentSequence.imageIndices[i],
                                    this.currentSequence.rectIndices[i],
                                    this.currentSequence.transforms[i],
                                    x + shiftX + this.currentSequence.offsetsX[i],
                                    y - shiftY + this.currentSequence.offsetsY[i]);
                }
            }
            // The clip is widened again so drawing after this call is not cut to the last part's
            // area.
            g.setClip(0,0, 2000, 2000);

            if (playing) {
                finished = false;
                // Once running, a delay of 3 keeps a frame for three paints; a delay of 0 advances
                // on every paint, and a pending shift holds the frame.
                if ((tickCounter >= currentFrames.values[frame] % 10) &&
                    (shiftXTicks == 0) && (shiftYTicks == 0)) {
                    tickCounter = 0;
                    frame++;
                    // 如果已到最后一帧，设置完成标志
                    if (frame == currentFrames.values.length - 1) {
                        finished = true;
                    }
                }
                tickCounter++;
            }
        }
        // The shift counters count down once per paint even when nothing is drawn, and stop at 0.
        shiftXTicks--;
        shiftYTicks--;

        if (shiftXTicks < 0)
            shiftXTicks = 0;
        if (shiftYTicks < 0)
            shiftYTicks = 0;

        g.setClip(0, 0, 2000, 2000);
    }

    /**
     * Draws one part: the rectangle rectIdx of image imgIdx, with a Graphics transform. The part
     * is skipped when the image is null, when width minus left or height minus top exceeds the
     * image size, or when left or top is negative.
     */
    private void drawFrameRegion(Graphics g, int imgIdx, int rectIdx, int transform,
                                 int x, int y) {
        FrameRect rect = frameRects[imgIdx][rectIdx];
        try {
            if (frameImages[imgIdx] == null) {
                return;
            }

            Image img = frameImages[imgIdx];

            short left = rect.left;
            short top = rect.top;
            short width = rect.width;
            short height = rect.height;

            if (img == null) {
                // 图像对象无效
            }
            else if (width - left > img.getWidth()) {}
            else if (height - top > img.getHeight()) {}
            else if (left < 0 || top < 0) {}
            else {
                // In MIDP, transform values 4 to 7 rotate by 90 or 270 degrees, so the clip swaps
                // width and height.
                if (transform < 4) {
                    g.setClip(x, y, width, height);
                    g.clipRect(x, y, width, height);
                }
                else {
                    g.setClip(x, y, height, width);
                    g.clipRect(x, y, height, width);
                }
                g.drawRegion(img, left, top, width, height, transform, x, y, 0);
                g.setClip(0, 0, 2000, 2000);
            }
        }
        catch (Exception e) {
            System.out.println("=" + 0 + "--" + e);
        }
    }

    /**
     * Clamps idx into range (for example, 7 with 3 sets picks set 2), then applies the current
     * group index to the new set.
     */
    private void selectFrameSet(int idx) {
        if (frameSets == null) {
            // 无可用数据，直接退出
            return;
        }

        // 限制序号范围
        if (idx > frameSets.length - 1)
            idx = frameSets.length - 1;
        if (idx < 0)
            idx = 0;
        this.frameSetIndex = idx;
        currentFrameSet = frameSets[this.frameSetIndex];
        // 重新选择当前帧组
        setFrameGroup(groupIndex);
    }

    // 设置帧组
    public final void setFrameGroup(int idx) {
        // Clamps like selectFrameSet; currentFrameSet must already be chosen, which a successful
        // load does through selectFrameSet(0).
        if (!ready) {
            // 加载失败时不响应
            return;
        }

        if (idx > currentFrameSet.groups.length - 1)
            idx = currentFrameSet.groups.length - 1;
        if (idx < 0)
            idx = 0;
        groupIndex = (byte)idx;
        currentFrames = currentFrameSet.groups[groupIndex];
    }

    // 设置帧序号
    public final void setFrameIndex(int idx) {
        // Only a value past the end wraps to 0 here; a negative index stays until paint resets it.
        this.frame = idx;

        // 检查帧序号是否过大
        if (frame > currentFrames.values.length - 1) {
            frame = 0;
        }
    }

    // 选择第一个动画并设置帧组（seq 参数未使用）
    public final void playSequence(int seq, int grp) {
        selectFrameSet(0);
        setFrameGroup(grp);
    }

    // 获得当前动画的矩形包围盒
    public final int getBoundsWidth() {
        // Gives 0 before any sequence is chosen.
        int bounds = 0;
        if (currentSequence != null) {
            bounds = currentSequence.bounds.width;
        }
        return bounds;
    }

    /**
     * Requires currentSequence to be set, which a successful load does.
     */
    public final int getBoundsHeight() {
        return currentSequence.bounds.height;
    }

    // 获得当前帧组
    public final int getFrameGroup() {
        return groupIndex;
    }

    // 获得当前帧序号
    public final int getFrameIndex() {
        // An index that paint moved past the end is wrapped to 0 before it is reported.
        if (frame > currentFrames.values.length - 1) {
            frame = 0;
        }

        return frame;
    }

    // 加载动画数据
    public final void load(String name, ImageBank images) {
        // The flag is static: the image and resource helpers clear it on failure, and its final
        // value decides ready.
        loadOk = true;
        loadGeneration++;
        // loadData runs before the cache lookup, so the raw data must be readable even when the
        // decoded form is already cached.
        byte data[] = loadData(name, images);

        if (data == null) {
            loadOk = false;
        }
        else {
            ByteArrayInputStream inBuf;
            DataInputStream in;

            try {
                // 检查缓存
                if (sequenceCache.containsKey(name)) {
                    CachedSprite cs = (CachedSprite)sequenceCache.get(name);

                    if (cs != null) {
                        cachingMode = cs.cachingMode;
                        frameCount   = cs.frameCount;

                        frameImages  = cs.images;
                        frameRects   = cs.rects;
                        frameSets    = cs.frameSets;
                        sequences    = cs.sequences;

                        ready = loadOk;
                        // 设置初值
                        selectFrameSet(0);
                        currentSequence = sequences[0];
                        return;
                    }
                }

                // With cachingMode at 0, images loaded during this parse are not stored in the
                // static image arrays.
                cachingMode = 0;
                frameCount = 0;

                // The data is a series of big-endian DataInputStream fields: the image count and
                // names, then the frame sets, the rectangles for each image, and the sequences,
                // which must be read in this order.
                inBuf  = new ByteArrayInputStream(data);
                in     = new DataInputStream(inBuf);
                // 读取图像序列
                short imageTotal = in.readShort();
                // Each load starts a new array, so images of an earlier load (also shared with
                // its cache entry) are neither kept nor overwritten.
                frameImages = new Image[imageTotal];
                // Names are looked up with a leading slash; an image that fails to load stays null
                // and clears loadOk.
                for (int k = 0; k < imageTotal; k++) {
                    String imageName = in.readUTF();
                    frameImages[k] = loadImage("/" + imageName, images, false);
                }

                // 读取帧集序列
                int frameSetNum = in.readShort();
                // Each frame set holds groups, and each group is a length-prefixed list of shorts
                // in the form paint decodes.
                frameSets = new FrameSet[frameSetNum];
                for (int m = 0; m < frameSetNum; m++) {
                    int frameNum = in.readShort();
                    frameSets[m] = new FrameSet(this);
                    frameSets[m].groups = new ShortTable[frameNum];
                    for (int n = 0; n < frameNum; n++) {
                        int frameItemNum = in.readShort();
                        frameSets[m].groups[n] = new ShortTable(this, frameItemNum);
                        ShortTable table = frameSets[m].groups[n];
                        for (int p = 0; p < table.values.length; p++) {
                            table.values[p] = in.readShort();
                        }
                    }
                }
                // 读取精灵矩形
                short rectCounts[] = new short[imageTotal];
                // There is one rectangle list per image, in image order, so a part's image index
                // selects both the image and its rectangles.
                frameRects = new FrameRect[imageTotal][];
                for (int i = 0; i < imageTotal; i++) {
                    rectCounts[i] = in.readShort();
                    frameRects[i] = new FrameRect[rectCounts[i]];
                    for (int j = 0; j < rectCounts[i]; j++) {
                        frameRects[i][j] = new FrameRect(this);
                        // Packed as width*1000000 + top*1000 + left. For example 48032016 gives
                        // left 16, top 32, width 48. left and top must each stay under 1000.
                        int packed = in.readInt();
                        frameRects[i][j].left = (short)(packed %
                            1000);
                        frameRects[i][j].top = (short)(packed /
                            1000 % 1000);
                        frameRects[i][j].width = (short)(packed /
                            1000000);
                        // Height follows the packed int as a separate short.
                        frameRects[i][j].height = in.readShort();
                    }
                }

                // 读取动画序列
                int sequenceCount = in.readShort();
                // Each part is stored as x offset, y offset, transform byte, rect index and image
                // index; after the parts come an optional rectangle and a bounding box.
                sequences = new Sequence[sequenceCount];
                for (int m = 0; m < sequenceCount; m++) {
                    int seqNum = in.readShort();
                    sequences[m] = new Sequence(this, seqNum);
                    Sequence seq = sequences[m];
                    for (int n = 0; n < seq.partCount; n++) {
                        seq.offsetsX[n] = in.readShort();
                        seq.offsetsY[n] = in.readShort();
                        seq.transforms[n] = in.readByte();
                        seq.rectIndices[n] = in.readShort();
                        seq.imageIndices[n] = in.readShort();
                    }
                    seq.hasRect = in.readBoolean();
                    if (seq.hasRect) {
                        seq.rect = new FrameRect(this);
                        seq.rect.left = in.readShort();
                        seq.rect.top = in.readShort();
                        seq.rect.width = in.readShort();
                        seq.rect.height = in.readShort();
                    }
                    seq.bounds.left = in.readShort();
                    seq.bounds.top = in.readShort();
                    seq.bounds.width = in.readShort();
                    seq.bounds.height = in.readShort();
                }
                in.close();
                inBuf.close();

                // The decoded arrays themselves, not copies, go into the cache, so later loads of
                // this name share them with this instance.
                CachedSprite cs = new CachedSprite(this);
                cs.cachingMode = cachingMode;
                cs.frameCount  = frameCount;
                cs.images      = frameImages;
                cs.rects       = frameRects;

                cs.frameSets   = frameSets;
                cs.sequences   = sequences;
                sequenceCache.put(name, cs);
            } catch (Exception e) {
                loadOk = false;
            }
        }

        // After a failure no frame set is chosen here, and setFrameGroup is ignored until a later
        // load succeeds.
        ready = loadOk;
        if (loadOk) {
            // 设置初值
            selectFrameSet(0);
            // These steps run outside the try, so the data needs at least one frame set with one
            // group, and at least one sequence.
            currentSequence = sequences[0];
        }
    }

    /**
     * Checks the static name list first. On a miss it tries the ImageBank, then either
     * RemoteImages (when create is true) or a /bys resource. The name is written at slot
     * imageCount even on a miss, but it is kept, along with the image, only when cachingMode is 1,
     * because only then does imageCount advance.
     */
    private static Image loadImage(String fileName, ImageBank imgBank,
                                   boolean create) {
        for (int i = 0; i < imageCount; i++) {
            if (fileName.compareTo(imageNames[i]) == 0) {
                return cachedImages[i];
            }
        }
        Image dstImage = null;
        // 加入数组
        imageNames[imageCount] = fileName;

        if (imgBank != null) {
            dstImage = imgBank.getImage(fileName);
        }

        // 图像包中没有时，从网络或资源文件读取
        if (dstImage == null) {
            try {
                if (create) {
                    // substring(1) drops the leading slash that load adds, so the remote path is
                    // basePath followed by the bare name.
                    dstImage = RemoteImages.loadImage(fileName.substring(1));
                }
                else {
                    dstImage = Image.createImage("/bys" + fileName);
                }
            }
            catch (Exception e) {
                loadOk = false;
            }
        }

        if (cachingMode == 1) {
            cachedImages[imageCount] = dstImage;
            imageCount++;
        }
        return dstImage;
    }

    /**
     * 清除图像和数据缓存
     */
    public static void clearCache() {
        // The old arrays lose their references before System.gc is called. Afterwards the static
        // caches, counters and sequence table start empty, while instances that already loaded
        // keep their own arrays.
        imageNames = null;
        cachedImages = null;
        cachedData = null;
        System.gc();
        imageNames = new String[30];
        cachedImages = new Image[30];
        cachedData = new byte[30][];
        imageCount = 0;
        dataCount = 0;
        loadGeneration = 1;
        sequenceCache.clear();
    }

    // 读取帧数据
    private static byte[] loadData(String fileName, ImageBank imgBank) {
        // Scans every slot for a matching name; on a miss it asks the ImageBank, then a /bys
        // resource. New data is stored only when cachingMode is 1.
        try {
            // 循环扫描数据列表
            for (int i = 0; i < cachedData.length; i++) {
                if ((cachedData[i] != null) &&
                    (fileName.compareTo(dataNames[i]) == 0)) {
                    return cachedData[i];
                }
            }

            byte data[] = null;
            if (imgBank != null) {
                data = imgBank.getData(fileName);
            }

            // 如果在图像包中没找到，从文件读取
            if (data == null) {
                // 读取文件
                data = readResource("/bys" + fileName);
            }
            // 如果有数据，加入缓存
            if (data != null) {
                if (cachingMode == 1) {
                    cachedData[dataCount]  = data;
                    dataNames[dataCount]   = fileName;
                    dataCount++;
                }

                // A message is printed once 30 entries, the size of the static arrays, have been
                // stored.
                if (dataCount >= 30) {
                    System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd30");
                }

                return data;
            }
        } catch (Exception e) {
            System.out.println(fileName + "--\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
            e.printStackTrace();
            return null;
        }
        return null;
    }

    // 从资源文件读取数据
    private static byte[] readResource(String name) {
        try {
            // An absolute name is resolved from the root of the class path, so the class used for
            // the lookup does not matter.
            InputStream in = "o".getClass().getResourceAsStream(name);
            int byteCount  = in.available();
            byte b[]       = new byte[byteCount];
            // available() can report fewer bytes than a resource holds, so a small value leads to
            // counting the bytes one by one and reopening the stream to read them.
            if (byteCount < 5) {
                byteCount = 0;
                while (in.read() != -1) {
                    byteCount++;
                }
                b = new byte[byteCount];
                in.close();
                in = "o".getClass().getResourceAsStream(name);
            }
            // One read may return fewer bytes than asked for.
            new DataInputStream(in).readFully(b);
            in.close();
            return b;
        } catch (Exception e) {
            // A missing resource (a null stream) or a read error clears the static loadOk and
            // yields null.
            loadOk = false;

            return null;
        }
    }
}
