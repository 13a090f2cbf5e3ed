/*
 * Speaks incoming message text aloud on a thread run at urgent-audio priority. enqueue feeds a
 * priority queue. run waits until the TTS engine reports that it started, then claims the playing
 * flag, waits for a message and takes a wake lock. It then takes up to four more already queued,
 * joins their speakable, not-yet-played texts and hands them to TTSUtil. The listener's done or
 * error callback clears the flag and drops the wake lock, so the loop can start the next batch.
 * shutdown sets stopped, releases the engine and interrupts the thread so run returns.
 */
package com.ralreno.oncon.app.im.data;

import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.TTSUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.MessageContent;
import unnamed.SoundTextContent;

class ImSoundPlayThread extends Thread {

  /**
   * Volatile so the loop in run sees the write made by shutdown from another thread.
   */
  private volatile boolean stopped = false;
  private AtomicBoolean ttsReady = new AtomicBoolean();
  private AtomicBoolean playing = new AtomicBoolean(false);
  private PowerManager.WakeLock wakeLock;
  /**
   * Ids already spoken; kept for the thread's lifetime, so a message enqueued again is skipped
   * instead of repeated.
   */
  private Set<String> playedIds = Collections.synchronizedSet(new HashSet<>());
  private BlockingQueue<MessageContent> queue = new PriorityBlockingQueue<>();

  public ImSoundPlayThread() {}

  public void enqueue(MessageContent mc) {
    queue.add(mc);
    Log.debug("IMSoundPlayThread.getState:" + this.getState());
    // Interrupts only while run sits in one of its one-second sleeps, so a new message cuts that
    // wait short.
    if (this.getState() == State.TIMED_WAITING) {
      this.interrupt();
    }
  }

  public void shutdown() {
    stopped = true;
    if (tts != null) {
      tts.release();
    }
    ttsReady.set(false);
    this.interrupt();
  }

  /**
   * Reached both from TTS callbacks and from run, and the only place that clears playing, so every
   * path that claims the flag must end here.
   */
  private void finishPlayback() {
    // The lock goes before the flag, so a batch that claims the flag next keeps its own lock.
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
    playing.set(false);
  }

  private TTSUtil.SpeechListener ttsListener = new TTSUtil.SpeechListener() {

    @Override
    public void onInitSuccess() {
      Log.debug("ImData  TTSUtil  onInitSuccess 初始化语音成功");
      // Flips false to true once. shutdown sets it back to false after releasing the engine.
      ttsReady.compareAndSet(false, true);
    }

    @Override
    public void onInitFailure() {
      Log.debug("ImData  TTSUtil onInitFailure TTS引擎初始化失败");
    }

    @Override
    public void onSpeechError(String word) {
      Log.debug("ImData  TTSUtil onSpeechError 语音合成出错 " + word);
      finishPlayback();
    }

    @Override
    public void onSpeechDone() {
      Log.debug("ImData  TTSUtil onSpeechDone 语音合成完成");
      finishPlayback();
    }

    @Override
    public void onSpeechStart() {
      Log.debug("ImData  TTSUtil onSpeechStart 语音合成开始");
    }

  };

  /**
   * Field initializers run in textual order, so ttsListener above is already assigned when it is
   * passed here.
   */
  private TTSUtil tts = new TTSUtil(MyApplication.getInstance(), ttsListener);

  @Override
  public void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    while (true) {
      try {
        // leave the loop once shut down, whatever branch was interrupted
        if (stopped) {
          finishPlayback();
          return;
        }
        if (ttsReady.get()) {
          // Succeeds only when no utterance is in progress. The flag then stays true until
          // finishPlayback runs.
          if (playing.compareAndSet(false, true)) {
            Log.debug("canPlay");
            try {
              MessageContent mc = queue.take();
              // Taken once a message is there, so an empty queue keeps the device awake no longer.
              wakeLock = DeviceUtil.acquireWakeLock(MyApplication.getInstance());
              List<MessageContent> contents = new ArrayList<MessageContent>();
              contents.add(mc);
              // Read once after the first take. With 7 messages still waiting, readyMsgNum is 4,
              // the batch holds 5, and 3 remain for the next round. Only this thread takes, so
              // these takes find items ready.
              int unPlayedCount = queue.size();
              int readyMsgNum = Math.min(unPlayedCount, 4);
              for (int i = 0; i < readyMsgNum; i++) {
                contents.add(queue.take());
              }
              StringBuffer text = new StringBuffer();
              int msgIndex = 0;
              StringBuffer logText = new StringBuffer("播放消息：");
              for (MessageContent item : contents) {
                if (item instanceof SoundTextContent == false) {
                  continue;
                }
                SoundTextContent ct = (SoundTextContent) item;
                boolean hasPlayed = playedIds.contains(ct.id);
                if (hasPlayed) {
                  Log.debug(ct.id + "已播放");
                  continue;
                }
                if (ct.isPlayable() == false) {
                  continue;
                }
                String ttsText = ct.text;
                if (TextUtils.isEmpty(ttsText)) {
                  continue;
                }
                // The separator goes before every text after the first one accepted.
                if (msgIndex > 0) {
                  text.append(".");
                }
                String spokenText = ttsText.replaceAll("###", "");
                text.append(spokenText);
                logText.append("\n" + ct.id + ":" + spokenText);
                // Marked before speaking, so a later batch skips this id even if speech fails.
                playedIds.add(ct.id);
                msgIndex++;
              }
              if (text.length() > 0) {
                if (tts != null) {
                  tts.speak(text.toString(), ttsListener);
                  Log.debug(logText.toString());
                } else {
                  finishPlayback();
                }
              } else {
                // Nothing to say, so the flag is cleared at once; no callback would clear it
                // otherwise.
                finishPlayback();
              }
            } catch (InterruptedException e) {
              // The flag claimed above is cleared, so the next pass can play; shutting down
              // returns.
              finishPlayback();
              if (stopped) {
                return;
              }
            }
          } else {
            // 播放其他任务未完成
            Log.debug("isPlaying");
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              Log.warn(e.getMessage());
            }
          }
        } else {
          // tts还没初始化成功
          Log.debug("hasTTSInit false");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            Log.warn(e.getMessage());
          }
        }
      } catch (Throwable e) {
        // Catching Throwable keeps the loop running after any failure in a single pass.
        Log.error(e);
      }
    }

  }

}
