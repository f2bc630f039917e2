/*
 * Provides video helpers for Android: one routine copies a file's audio samples straight into a
 * new MP4 while passing its video samples through a MediaCodec encoder into the same MediaMuxer.
 * Others put a finished video in the DCIM/memory gallery folder, either by a plain file copy plus
 * media scan or through a MediaStore insert followed by clearing IS_PENDING. The rest format
 * durations as m:ss or h:mm:ss and grab a video's first frame as a Bitmap, optionally scaled or
 * center-cropped. A static list shared across threads marks paths whose frame grab in
 * getVideoPhoto is in progress, and an instance flag can end the doExtract loop between
 * iterations.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Choreographer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoUtil {
    /**
     * Paths whose first frame getVideoPhoto is extracting right now; a path is added before the
     * retriever opens the file and removed in that call's finally block, so a second call for the
     * same path meanwhile returns null instead of opening it again.
     */
    private static volatile CopyOnWriteArrayList<String> systemImgLoadingImgNameList = new CopyOnWriteArrayList<>();
    /**
     * Read at the top of each doExtract iteration; once true the loop breaks at once, without
     * sending end of stream or draining the decoder.
     */
    boolean mIsStopRequested = false;

    /**
     * Writes to a fixed file, testVideo.mp4 under the app's external files dir, so each call
     * replaces the previous result. The returned string is normally that path, but the catch
     * appends the exception message to it, so a caller gets a longer string rather than an
     * exception on most failures.
     */
    public static String transcodeVideo(Context context, String vedioPath) throws Exception {
        String outputPath = "";
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        MediaCodec mediaCodec = null;
        try {
            File dir = new File(context.getExternalFilesDir(null), "/.memory/community/temp/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File outputFile = new File(dir, "testVideo.mp4");
            // The old output is removed before the muxer opens the path; the boolean result is
            // ignored, so a missing file is fine.
            outputFile.delete();
            outputPath = outputFile.getPath();
            // Two extractors on the same path let the audio and video tracks be selected and read
            // independently; the audio is copied completely before the video pass begins.
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(vedioPath);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(vedioPath);

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int videoTrackIndex = -1;
            int audioTrackIndex = -1;

            MediaFormat oriAudioFormat = null;
            MediaFormat oriVideoFormat = null;
            int muxerAudioTrackIndex = -1;
            int muxerVideoTrackIndex = -1;

            //找到视频的轨道
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoTrackIndex = i;
                    //视频格式
                    oriVideoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
                    //旋转角度
                    int rotate = oriVideoFormat.getInteger(MediaFormat.KEY_ROTATION);
                    //设置视频旋转角
                    muxer.setOrientationHint(rotate);
                    //将视频轨道添加到混合器
                    muxerVideoTrackIndex = muxer.addTrack(oriVideoFormat);
                    break;
                }
            }
            // Takes only the first audio track. Its format is read from videoExtractor at the
            // index found in audioExtractor; this matches because both extractors opened the same
            // path and so list tracks in the same order.
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    //音频格式
                    oriAudioFormat = videoExtractor.getTrackFormat(audioTrackIndex);
                    //将音频轨道添加到混合器
                    muxerAudioTrackIndex = muxer.addTrack(oriAudioFormat);
                    break;
                }
            }
            //开始合成
            muxer.start();
            // Audio is copied sample by sample without decoding, so it keeps its original codec
            // and bitrate.
            if (audioTrackIndex > -1) {
                //将输入源切换到音轨
                audioExtractor.selectTrack(audioTrackIndex);
                //跳转到起始位置
                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                // The read buffer is sized from the source's largest sample; getInteger throws if
                // the format has no max input size.
                ByteBuffer bufferInput = ByteBuffer.allocate(oriAudioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (true) {
                    //将抽取的音频数据放到ByteBuffer中
                    int sampleSize = audioExtractor.readSampleData(bufferInput, 0);
                    // readSampleData returns a negative count once the selected track is
                    // exhausted, which ends the copy.
                    if (sampleSize < 0) {
                        break;
                    }
                    // Copying the extractor's timestamp and flags keeps the original timing and
                    // sync-sample markings in the output.
                    bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    bufferInfo.flags = audioExtractor.getSampleFlags();
                    bufferInfo.size = sampleSize;
                    //将数据放到混合器中
                    muxer.writeSampleData(muxerAudioTrackIndex, bufferInput, bufferInfo);
                    //读取下一帧
                    audioExtractor.advance();
                    bufferInput.clear();
                }
            }
            // Kept null until the encoder is created so the cleanup code only touches a codec that
            // exists.
            mediaCodec = null;
            if (videoTrackIndex > -1) {
                //将输入源切换到视轨
                videoExtractor.selectTrack(videoTrackIndex);
                //跳转到起始位置
                videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                int[] colorIntList = getSysColorFormat();
                for (int colorInt : colorIntList) {
                    outputPath += " " + colorInt;
                }
                // The encoder uses the source MIME type and frame size, with 2,000,000 bits per
                // second, 30 frames per second and a key frame every 1 second; the color format is
                // the constant 21.
                mediaCodec = MediaCodec.createEncoderByType(oriVideoFormat.getString(MediaFormat.KEY_MIME));
                MediaFormat codecMediaFormat = MediaFormat.createVideoFormat(oriVideoFormat.getString(MediaFormat.KEY_MIME),
                        oriVideoFormat.getInteger(MediaFormat.KEY_WIDTH), oriVideoFormat.getInteger(MediaFormat.KEY_HEIGHT));
                codecMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
                codecMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
                codecMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                codecMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                // Configured with no output surface and no crypto, so encoded data is pulled back
                // through output buffers.
                mediaCodec.configure(codecMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();
                outputPath = outputFile.getPath();
                ByteBuffer bufferInput = ByteBuffer.allocate(oriVideoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                // Each pass blocks until an input buffer is free, feeds one extractor sample, then
                // drains whatever encoded output is ready; the end-of-stream branch is the only
                // exit.
                while (true) {
                    //dequeueInputBuffer(time):需要传入一个时间值，-1表示一直等，0表示不需要等，传0的话程序不会等待，效率高
                    int inputBufIndex = mediaCodec.dequeueInputBuffer(-1);
                    if (inputBufIndex >= 0) {
                        int sampleSize = videoExtractor.readSampleData(bufferInput, 0);
                        if (sampleSize < 0) {
                            // An empty buffer flagged END_OF_STREAM tells the encoder no more
                            // input follows, so it can emit its remaining frames.
                            mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            MediaCodec.BufferInfo eosInfo = new MediaCodec.BufferInfo();
                            while (true) {
                                // Blocks until the encoder hands back a buffer; negative status
                                // codes such as a format change are skipped and the wait repeats,
                                // until a buffer carrying the END_OF_STREAM flag arrives.
                                int eosIndex = mediaCodec.dequeueOutputBuffer(eosInfo, -1);
                                if (eosIndex >= 0) {
                                    // Zero-size buffers, such as an empty end-of-stream marker,
                                    // are released without being written to the muxer.
                                    if (eosInfo.size > 0) {
                                        muxer.writeSampleData(muxerVideoTrackIndex, mediaCodec.getOutputBuffer(eosIndex), eosInfo);
                                    }
                                    mediaCodec.releaseOutputBuffer(eosIndex, false);
                                    if ((eosInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // The sample read into the local buffer is copied into the codec's own
                        // input buffer; clear() first resets its position and limit so the copy
                        // starts at index 0.
                        ByteBuffer inputBuf = mediaCodec.getInputBuffer(inputBufIndex);
                        inputBuf.clear();
                        inputBuf.put(bufferInput);
                        // The extractor's presentation time and flags travel with the sample so
                        // the encoder output carries the source timing.
                        mediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, videoExtractor.getSampleTime(), videoExtractor.getSampleFlags());

                        // 取出编码器输出
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // Output is polled without waiting. The inner loop then drains any
                        // further ready buffers with a zero timeout and stops at the first
                        // negative status.
                        int decoderBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        while (decoderBufferIndex >= 0) {
                            ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(decoderBufferIndex);
                            //将数据添加到混合器
                            muxer.writeSampleData(muxerVideoTrackIndex, outputBuffer, bufferInfo);
                            mediaCodec.releaseOutputBuffer(decoderBufferIndex, false);
                            decoderBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                        //读取下一帧
                        videoExtractor.advance();
                    }
                    // Reset before the next read; this also runs when no input buffer was
                    // available, in which case the same sample is read again.
                    bufferInput.clear();
                }
            }
            // Normal-path teardown: muxer.stop() finalizes the MP4. The finally block then calls
            // release on the same objects again.
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            muxer.stop();
            muxer.release();
            videoExtractor.release();
            audioExtractor.release();
        } catch (Exception e) {
            // The exception is not rethrown despite the throws clause; its message, or the text
            // null, is appended to whatever outputPath holds at that moment.
            outputPath += e.getMessage();
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            // The muxer release has its own try so a failure there does not skip releasing the
            // extractors.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                }
            }
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
        }
        return outputPath;
    }

    /**
     * On Lollipop and later, walks the regular codec list and returns the color formats of the
     * first encoder whose capabilities for video/avc can be read. getCapabilitiesForType throws
     * for an encoder that lacks that type, so the catch moves on to the next codec. It returns
     * null below Lollipop or when no encoder supports the type.
     */
    private static int[] getSysColorFormat() {
        MediaCodecInfo.CodecCapabilities capabilities;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecInfos = mcl.getCodecInfos();
            MediaCodecInfo mediaCodecInfo;
            for (int i = 0; i < mcl.getCodecInfos().length; i++) {
                mediaCodecInfo = mediaCodecInfos[i];
                if (mediaCodecInfo.isEncoder()) {
                    try {
                        capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                        return capabilities.colorFormats;
                    } catch (Exception e) {

                    }
                }
            }
        }
        return null;
    }

    //通过Mediacodec解码mp4视频并渲染到Surface
    private void doExtract(MediaExtractor extractor, int trackIndex, MediaCodec decoder, Choreographer.FrameCallback doFrame) {
        // Decodes one selected track. The caller must have selected trackIndex on the extractor
        // and configured and started the decoder. Each iteration feeds at most one sample without
        // waiting and polls once for output without waiting, and it ends on output end of stream
        // or a stop request. The input buffer array is fetched once, before the loop.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        int inputChunk = 0;
        // -1 means no input has been queued yet; it holds the first input time until the first
        // output buffer arrives, then becomes 0 so the lag is logged only once. Example: first
        // input at 1,000,000,000 ns and first output at 1,016,000,000 ns logs 16.0 ms.
        long firstInputTimeNsec = -1;

        boolean outputDone = false;
        boolean inputDone = false;
        String TAG = "tag";
        boolean VERBOSE = true;
        while (!outputDone) {
            if (VERBOSE) Log.d(TAG, "loop");

            // 是否停止解码
            if (mIsStopRequested) {
                break;
            }

            // 将文件中的数据到输入buffer
            if (!inputDone) {
                //dequeueInputBuffer(time):需要传入一个时间值，-1表示一直等，0表示不需要等，传0的话程序不会等待，效率高
                int inputBufIndex = decoder.dequeueInputBuffer(0);
                if (inputBufIndex >= 0) {
                    if (firstInputTimeNsec == -1) {
                        firstInputTimeNsec = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // 读取mp4文件的一部分数据到byteBuffer
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        //小于0说明已经读完了，我们增加了一个结束标志（BUFFER_FLAG_END_OF_STREAM）并退出循环，第五个参数是presentationTimeUs：时间戳
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.d(TAG, "queueInputBuffer");
                        // Once set, later iterations skip the input step and only drain output
                        // until end of stream comes out.
                        inputDone = true;
                        if (VERBOSE) Log.d(TAG, "sent input EOS");
                    } else {
                        // A sample from another track is only logged; it is still queued to the
                        // decoder.
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        // 将一部分的数据放到BufferInputIndex索引中
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
                        Log.d(TAG, "queueInputBuffer inputBufIndex:" + inputBufIndex);
                        if (VERBOSE) {
                            Log.d(TAG, "submitted frame " + inputChunk + " to dec, size=" +
                                    chunkSize);
                        }
                        inputChunk++;

                        // 前进去mp4文件的下一帧
                        extractor.advance();
                    }
                } else {
                    if (VERBOSE) Log.d(TAG, "input buffer not available");
                }
            }

            // 从decoder中获取渲染好的帧
            if (!outputDone) {
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
                int decoderBufferIndex = decoder.dequeueOutputBuffer(mBufferInfo, 0);
                Log.d(TAG, "dequeueOutputBuffer decoderBufferIndex:" + decoderBufferIndex + ",mBufferInfo:" + mBufferInfo);

                // The three status codes are only logged. A buffer change needs no action because
                // the output buffer array is fetched again each time a buffer arrives.
                if (decoderBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 解码器暂无输出
                    if (VERBOSE) Log.d(TAG, "no output from decoder available");
                } else if (decoderBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // outputBuffers已弃用，请重新调用getOutputBuffers()
                    if (VERBOSE) Log.d(TAG, "decoder output buffers changed");
                } else if (decoderBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 这个只会在绑定surface和第一次发现的时候会发生
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if (VERBOSE) Log.d(TAG, "decoder output format changed: " + newFormat);
                } else if (decoderBufferIndex < 0) {
                    // 不应该走到这
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderBufferIndex);
                } else { // decoderBufferIndex >= 0
                    if (firstInputTimeNsec != 0) {
                        // Log the delay from the first buffer of input to the first buffer
                        // of output.
                        long nowNsec = System.nanoTime();
                        Log.d(TAG, "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) +
                                " ms");
                        firstInputTimeNsec = 0;
                    }
                    if (VERBOSE) Log.d(TAG, "surface decoder given buffer " + decoderBufferIndex + " (output mBufferInfo size=" + mBufferInfo.size + ")");

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (VERBOSE) Log.d(TAG, "output EOS");
                        // The buffer carrying end of stream is still released below, then the loop
                        // ends.
                        outputDone = true;
                    }

                    // 这里所做的就是让视频动起来,不然只会是黑屏
                    boolean doRender = (mBufferInfo.size != 0);
                    // The array is fetched only to log its length.
                    ByteBuffer[] ecoderOutputBuffers = decoder.getOutputBuffers();
                    Log.d(TAG, "ecoderOutputBuffers.length:" + ecoderOutputBuffers.length);
                    decoder.releaseOutputBuffer(decoderBufferIndex, doRender);
                }
            }

        }
    }


    /**
     * Copies the file to DCIM/memory/<current millis>.mp4 in 1 KB chunks and then asks the media
     * scanner to index it. It returns true as soon as the scan is requested, not when it finishes,
     * because the completion callback is empty. Any exception logs the stack trace and returns
     * false.
     */
    public static boolean saveVideoToAlbumBeforeQ(final Context context, String fileNamePath) {
        File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File fileFrom = new File(fileNamePath);
        File fileTo = new File(dirFile, "memory" + File.separator + System.currentTimeMillis() + ".mp4");
        BufferedOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileFrom);
            // Creates the memory folder under DCIM if needed; the result is ignored, and a failure
            // shows up when FileOutputStream throws.
            fileTo.getParentFile().mkdirs();
            outputStream = new BufferedOutputStream(new FileOutputStream(fileTo));
            int byteRead = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop; each chunk is written with only
            // the count actually read.
            while ((byteRead = inputStream.read(buffer)) > 0) {  //循环从输入流读取 buffer字节
                outputStream.write(buffer, 0, byteRead);    //将读取的输入流写入到输出流
            }
            //通知媒体库扫描新文件
            MediaScannerConnection.scanFile(context, new String[]{fileTo.getAbsolutePath()}, new String[]{"video/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void copyFileAfterQ(Context context, ContentResolver contentResolver, File saveFile, Uri imageUri) throws IOException {
        OutputStream os = contentResolver.openOutputStream(imageUri);
        try {
            Files.copy(saveFile.toPath(), os);
        } finally {
            os.close();
        }
    }

    /**
     * Inserts a MediaStore video row, copies the file's bytes into it, then reuses the
     * ContentValues to set IS_PENDING to 0 so the entry becomes visible, and finally broadcasts a
     * scan request for the new URI. Any exception along the way returns false.
     */
    public static boolean saveVideoAfterQ(Activity mActivity, String path) {
        try {
            ContentResolver resolver = mActivity.getContentResolver();
            File saveFile = new File(path);
            // 设置文件参数到ContentValues中
            ContentValues values = getVideoContentValues(mActivity, saveFile, System.currentTimeMillis());
            // 插入文件信息，此时依然不会有文件生成
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            copyFileAfterQ(mActivity, resolver, saveFile, insertUri);
            // Clearing keeps the update from rewriting the insert's columns; only IS_PENDING is
            // changed.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            mActivity.getContentResolver().update(insertUri, values, null, null);
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public static ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "memory");
        localContentValues.put(MediaStore.Video.Media.TITLE, "video");
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramLong + ".mp4");
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong);
        localContentValues.put(MediaStore.Video.VideoColumns.SIZE, paramFile.length());
        return localContentValues;
    }

    /**
     * Formats a count of seconds. Example: 3725 gives hour 1, minute 3725 % 3600 / 60 = 2, second
     * 5, so 1:02:05; 125 gives 2:05, with the hour left out while it is 0.
     */
    public static String getVideoDurationS(long paramNum) {
        String res = "";
        try {
            long paramInt = paramNum;
            long hour = paramInt / 60 / 60;
            long minute = paramInt % 3600 / 60;
            long second = paramInt % 60;
            if (hour > 0) res = hour + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
            else
                res = minute + ":" + String.format("%02d", second);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Divides by 1000 and then formats like getVideoDurationS, so 125000 gives 2:05. The quotient
     * is cast to int, so an input whose quotient exceeds Integer.MAX_VALUE wraps around.
     */
    public static String getVideoDurationUs(long paramNum) {
        String res = "";
        try {
            int paramInt = (int) (paramNum / 1000);
            long hour = paramInt / 60 / 60;
            long minute = paramInt % 3600 / 60;
            long second = paramInt % 60;
            if (hour > 0) res = hour + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
            else
                res = minute + ":" + String.format("%02d", second);
        } catch (Exception e) {
        }
        return res;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static Bitmap getVideoPhoto(String filePath, final int length, boolean square) {
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = null;
        boolean isInPases = false;
        try {
            if (!systemImgLoadingImgNameList.contains(filePath)){
                // Records that this call added the path, so only this call removes it in finally
                // and a skipped call leaves another call's entry alone.
                isInPases = true;
                systemImgLoadingImgNameList.add(filePath);
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                // getFrameAtIndex exists from API 28; older releases fall back to the nearest sync
                // frame at time 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bmp = retriever.getFrameAtIndex(0, new MediaMetadataRetriever.BitmapParams());
                } else {
                    bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                if (bmp != null) {
                    int mFileW = bmp.getWidth();
                    int mFileH = bmp.getHeight();
                    float rate = (float) length / (float) Math.min(mFileW, mFileH);
                    Matrix matrix = new Matrix();
                    // A rate of 1 or more leaves the matrix as identity, so small frames keep
                    // their size.
                    if (rate < 1f) {
                        matrix.setScale(rate, rate);
                    }
                    if (square) {
                        // Portrait frames keep the full width and take a centered square from the
                        // height; landscape frames do the reverse.
                        if (mFileW < mFileH) {
                            bmp = Bitmap.createBitmap(bmp, 0, (mFileH - mFileW) / 2, mFileW, mFileW, matrix, true);
                        } else if (mFileW > mFileH) {
                            bmp = Bitmap.createBitmap(bmp, (mFileW - mFileH) / 2, 0, mFileH, mFileH, matrix, true);
                        } else {
                            bmp = Bitmap.createBitmap(bmp, 0, 0, mFileW, mFileH, matrix, true);
                        }
                    } else {
                        bmp = Bitmap.createBitmap(bmp, 0, 0, mFileW, mFileH, matrix, true);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ee) {
                }
            }
            if (isInPases){
                systemImgLoadingImgNameList.remove(filePath);
            }
        }
        return bmp;
    }

    // 得到原视频的封面
    public static Bitmap getVideoCoverOriginalPhoto(String filePath) {
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ee) {
                }
            }
        }
        return bmp;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static Bitmap getVideoCoverPhoto(String filePath) {
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bmp = retriever.getFrameAtIndex(0, new MediaMetadataRetriever.BitmapParams());
            } else {
                Bitmap temBmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The pre-API 28 frame is copied into a mutable ARGB_8888 bitmap and the original
                // recycled. A null frame makes copy throw, which is caught and returns null.
                bmp = temBmp.copy(Bitmap.Config.ARGB_8888, true);
                temBmp.recycle();
            }
            if (bmp != null) {
                int length = 1080;
                int mFileW = bmp.getWidth();
                int mFileH = bmp.getHeight();
                float rate = (float) length / (float) mFileW;
                // Frames 1080 or fewer pixels wide are returned unscaled.
                if (rate < 1f) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(rate, rate);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, mFileW, mFileH, matrix, true);
                }
            }
        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ee) {
                }
            }
        }
        return bmp;
    }
}
