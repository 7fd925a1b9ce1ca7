package alrovik.naatcollection.utils;

public class TimeFormatter {

	public static String naghmaNameKey = "naghma_name";//Key used to pass the song name.
	public static String audioNameKey = "audio_name";//Key used to pass the audio name.

	public int calcSeekPosition(int percent, int duration){
		// Truncates to whole seconds first; for example 50 percent of 185500 ms gives 92 seconds,
		// which is 92000 ms.
		return (int)(duration / 1000 * (percent/100.0)) * 1000;
	}

	public int calcPercent(long currentDuration, long totalDuration){
		// Works in whole seconds; a total under 1000 ms divides by zero, which gives NaN or
		// infinity, and the int conversion turns those into 0 or Integer.MAX_VALUE.
		long currentSeconds = currentDuration / 1000;
		long totalSeconds = totalDuration / 1000;

		// calculating percentage
		double percentage =(((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return (int) percentage;
	}
	
	/**
	 * Formats milliseconds as h:m:ss, or m:ss under one hour; for example 3725000 ms gives
	 * "1:2:05". Minutes are never zero-padded.
	 */
	public String formatDuration(long duration){
		int hours = (int) (duration / (3600 * 1000));
		int minutes = (int) ((duration % (3600 * 1000)) / (60 * 1000));
		int seconds = (int) ((duration % (3600 * 1000) % (60 * 1000) / 1000));
		
		// Formatting current duration
		String text = "";
		if(hours > 0){
			text = text + hours + ":";
		}
		text = text + minutes + ":";
		
		if(seconds < 10){
			text = text + "0" + seconds;
		}else{
			text = text + seconds;
		}
		return text;
	}
}
