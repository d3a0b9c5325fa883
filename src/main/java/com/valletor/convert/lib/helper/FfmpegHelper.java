/*
 * Runs FFmpeg commands asynchronously through the mobile-ffmpeg library, probes media files with
 * FFprobe, and reports conversion progress over EventBus. executeFfmpeg starts a command and
 * records its execution id in two shared maps: task, for cancelAll, and duration, which holds the
 * input's length found by probing the first -i path. The statistics callback set up at class load
 * divides the reported time by that duration to post a percentage. Both entries are removed when
 * the command ends.
 */
package com.valletor.convert.lib.helper;

import com.alibaba.fastjson.JSON;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.valletor.convert.exception.BusinessException;
import com.valletor.convert.viewmodel.event.MediaProgressEvent;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java9.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;

public class FfmpegHelper {

  /**
   * FFmpeg执行中
   */
  private static final int STATUS_RUNNING = 1;

  /**
   * FFmpeg执行结束
   */
  private static final int STATUS_COMPLETED = 2;

  //保存任务列表
  private static Map<Long, Integer> task = new ConcurrentHashMap<>();

  //保存视频时长信息
  private static Map<Long, Integer> duration = new ConcurrentHashMap<>();

  static {
    //初始化ffmpeg相关库
    //设置日志
    Config.setLogLevel(Level.AV_LOG_QUIET);
    //设置日志回调
    Config.enableLogCallback(new LogCallback() {
      @Override
      public void apply(LogMessage message) {
      }
    });
    //状态回调
    Config.enableStatisticsCallback(new StatisticsCallback() {
      /**
       * 每次统计信息更新时调用
       */
      @Override
      public void apply(Statistics statistics) {
        // Only ids with a positive duration report progress, which also keeps the division below
        // from dividing by zero.
        if (duration.containsKey(statistics.getExecutionId()) && duration.get(statistics.getExecutionId()) > 0) {
          log("更新进度为" + statistics.getTime() + " " + duration.get(statistics.getExecutionId()));
          // The percentage is time * 100 / duration in integer math: time 30000 with duration
          // 120000 gives 25.
          EventBus.getDefault().post(new MediaProgressEvent((statistics.getTime() * 100) / duration.get(statistics.getExecutionId())));
        }
        log(JSON.toJSONString(statistics));
      }
    });

    //预读取命令
    executeFfmpeg("-formats").thenAccept(it -> {

    });

  }


  protected static void log(
      String msg
  ) {
    LogUtils.e("[ffmpeg]", msg);
  }

  //测试
  public static void main(String[] args) {
    String test = "-i aaa.mp3";
    Pattern pattern = Pattern.compile("-in\\s+(\\S+)");
    Matcher matcher = pattern.matcher(test);
    if (matcher.find()) {
      System.out.print(matcher.group(1));
    }
  }

  public static class MediaInformation {

    private static final String KEY_FORMAT = "format_name";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_BIT_RATE = "bit_rate";
    private static final String KEY_SIZE = "size";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private final HashMap<String, String> data;

    public MediaInformation(HashMap<String, String> data) {
      this.data = data;
    }

    public String getFileName() {
      return this.data.get(KEY_FILE_NAME);
    }

    public String getFormatName() {
      return this.data.get(KEY_FORMAT);
    }

    public int getDuration() {
      // The duration field is seconds as text, e.g. 12.5 becomes 12500 milliseconds.
      return (int) (NumberHelper.toFloat(this.data.get(KEY_DURATION)) * 1000);
    }

    public int getSize() {
      return NumberHelper.toInt(this.data.get(KEY_SIZE));
    }

    public int getBitrate() {
      return NumberHelper.toInt(this.data.get(KEY_BIT_RATE));
    }

    public int getWidth() {
      return NumberHelper.toInt(this.data.get(KEY_WIDTH));
    }

    public int getHeight() {
      return NumberHelper.toInt(this.data.get(KEY_HEIGHT));
    }

  }

  /**
   * 执行ffmpeg命令
   * 这里以ffmpeg开头，我现在是只能执行ffmpeg命令的
   *
   * @param cmd 命令
   */
  public static CompletableFuture<String> executeFfmpeg(String cmd) {
    //简单的判断可能使用了ffmpeg命令
    if (cmd.startsWith("ffmpeg ")) {
      // replace removes every occurrence of "ffmpeg " in the string, not only the leading one.
      cmd = cmd.replace("ffmpeg ", "");
    }
    CompletableFuture<String> completableFuture = new CompletableFuture<>();

    long id = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
      @Override
      public void apply(long executionId, int returnCode) {
        //删除任务
        task.remove(executionId);

        //删除无用数据
        if (duration.containsKey(executionId)) {
          duration.remove(executionId);
        }

        if (returnCode == Config.RETURN_CODE_SUCCESS) {
          // Success yields the output text of the most recent command the library reports.
          completableFuture.complete(Config.getLastCommandOutput());
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
          completableFuture.completeExceptionally(new BusinessException("用户取消"));
        } else {
          completableFuture.completeExceptionally(new BusinessException(String.format("Async command execution failed with returnCode=%d.", returnCode)));
        }
      }
    });

    //添加任务到处理队列
    duration.put(id, parseDuration(cmd));
    task.put(id, STATUS_RUNNING);
    //命令可能在上面两行之前就已结束，结束后再删除一次
    completableFuture.whenComplete((out, e) -> {
      // whenComplete on a future that has already finished runs at once on this thread, so these
      // removals always come after the puts above.
      task.remove(id);
      duration.remove(id);
    });

    return completableFuture;
  }

  /**
   * 取消所有任务
   */
  public static void cancelAll() {
    // The ConcurrentHashMap key set allows removal during iteration; each cancelled command then
    // completes its future exceptionally with the cancel BusinessException.
    for (Long id : task.keySet()) {
      Integer status = task.get(id);
      if (status != null) {
        if (status == STATUS_RUNNING) {
          task.remove(id);
          //取消执行
          FFmpeg.cancel(id);
        }
      }
    }
  }

  //获取多媒体信息
  public static MediaInformation getMediaInformation(File file) {
    //参数逐个传入，路径中的空格不会拆开参数
    FFprobe.execute(new String[]{"-v", "error", "-hide_banner", "-print_format", "ini", "-show_format", "-show_streams", "-i", file.getAbsolutePath()});
    // Reads the library's last command output, so the probe's ini text is parsed into a flat
    // key-value map.
    return new MediaInformation(IniFileHelper.parseStr(Config.getLastCommandOutput()));
  }

  //获取全部执行记录
  public static List<FFmpegExecution> getFfmpegExecutions() {
    return FFmpeg.listExecutions();
  }

  /**
   * 获取视频时长
   *
   * @param cmd 例如 -i /sdcard/1.mp4
   */
  private static int parseDuration(String cmd) {
    //截取第一个路径
    Pattern pattern = Pattern.compile("-i\\s+(\\S+)");
    Matcher matcher = pattern.matcher(cmd);

    if (matcher.find()) {
      try {
        int duration = getMediaInformation(new File(matcher.group(1))).getDuration();
        log("[test]找到时间" + matcher.group(1) + duration);
        return duration;
      } catch (Exception e) {
        log("[test]没有找到时间");
        return 0;
      }
    } else {
      return 0;
    }
  }
}
