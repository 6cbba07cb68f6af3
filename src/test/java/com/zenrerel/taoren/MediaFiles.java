/*
 * Gives tests a MediaStore backed by Robolectric's FakeMediaProvider, plus helpers that write real
 * picture and video files to disk and index them. install registers the fake provider under its
 * own authority, then registers a Store under MediaStore's authority that forwards each CRUD call
 * to it, so app code that queries MediaStore sees the rows these helpers insert. install must run
 * before addImage, addVideo or any scan_file call, and shutdown releases the provider. addImage
 * and addVideo insert a row, read back the DATA path the provider gave it, write the file there,
 * and then update size plus bucket or duration. The static scanned map records each scan_file path
 * against the content Uri it returned.
 */
package com.zenrerel.taoren;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SoundMediaHeaderBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's media library for tests: Robolectric's MediaStore provider, filled with picture and
 * video files that a test makes (JPEGs drawn with the JDK, MP4 containers built with isoparser).
 */
public final class MediaFiles {

	private MediaFiles() {
	}

	/**
	 * Set by install and read by every Store method, which reach the fake provider through this
	 * field and not through the resolver.
	 */
	private static FakeMediaProvider media;
	/**
	 * Maps each content Uri to a file path, one entry per scan_file call, and its size numbers the
	 * next Uri.
	 */
	private static final Map<Uri, String> scanned = new HashMap<Uri, String>();

	/**
	 * Registers the MediaStore provider under its authority, as a device has it: Robolectric's
	 * media provider, plus the media scanner's "scan_file" call that Android makes when an
	 * intent hands a file:// EXTRA_OUTPUT to another app (the file then travels as a content Uri).
	 */
	public static void install() {
		// Clearing here restarts the Uri numbering at 1000 for each test that installs.
		scanned.clear();
		ProviderInfo fake = new ProviderInfo();
		// Its own authority leaves MediaStore.AUTHORITY to Store alone.
		fake.authority = "robolectric.media";
		media = Robolectric.buildContentProvider(FakeMediaProvider.class).create(fake).get();
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// The built Store is not kept, because Robolectric registers it with the resolver under
		// this authority and its state lives in the static fields.
		Robolectric.buildContentProvider(Store.class).create(info);
	}

	public static void shutdown() {
		// With media already null, a second call or a call without install does nothing.
		if (media != null) {
			media.shutdown();
			media = null;
		}
	}

	/** The file behind a content Uri that the scanner handed out. */
	public static File scannedFile(Uri uri) {
		// A Uri that scan_file never returned maps to null, and new File(null) throws
		// NullPointerException.
		return new File(scanned.get(uri));
	}

	public static class Store extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
			return media.query(uri, projection, queryArgs, signal);
		}

		/**
		 * Forwards to the fake provider's six-argument query, with a null CancellationSignal.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return media.query(uri, projection, selection, selectionArgs, sortOrder, null);
		}

		@Override
		public String getType(Uri uri) {
			return media.getType(uri);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return media.insert(uri, values);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return media.delete(uri, selection, selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return media.update(uri, values, selection, selectionArgs);
		}

		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			// Only scan_file is answered here, and every other method goes on to
			// ContentProvider.call.
			if ("scan_file".equals(method)) {
				// Ids count up from 1000 by map size: the first scan gets .../file/1000 and the
				// second .../file/1001. A path scanned twice gets a new Uri each time.
				Uri uri = Uri.parse("content://media/external/file/" + (1000 + scanned.size()));
				scanned.put(uri, arg);
				Bundle out = new Bundle();
				// The caller finds the Uri under EXTRA_STREAM in the returned Bundle.
				out.putParcelable(Intent.EXTRA_STREAM, uri);
				return out;
			}
			return super.call(authority, method, arg, extras);
		}
	}

	/**
	 * A JPEG of one colour in the album folder (e.g. "Pictures/Holiday"), added to MediaStore.Images
	 * with its bucket and the time it was taken; returns its path.
	 */
	public static String addImage(String folder, String name, int width, int height, int rgb, long taken) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The folder gets a trailing slash, so "Pictures/Holiday" is stored as
		// "Pictures/Holiday/".
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
		values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The provider chooses the path at insert, and the JPEG is written exactly there so that
		// later reads of DATA find it.
		String path = dataOf(resolver, uri);
		File file = new File(path);
		// ImageIO.write does not create parent directories, so the folder is made first.
		file.getParentFile().mkdirs();
		writeJpeg(file, width, height, rgb);
		// a device's media scanner files the picture under its folder
		ContentValues bucket = new ContentValues();
		// The bucket id is the decimal hash of the lowercased parent path, so two pictures in one
		// folder share it even if the path's case differs. The display name is the folder's last
		// segment, for example Holiday for Pictures/Holiday.
		bucket.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
		bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		bucket.put(MediaStore.Images.Media.SIZE, file.length());
		// Runs after the file is written, so SIZE holds its real length.
		resolver.update(uri, bucket, null, null);
		return path;
	}

	/** A JPEG of one colour, drawn with the JDK. */
	public static void writeJpeg(File file, int width, int height, int rgb) throws Exception {
		// TYPE_INT_RGB has no alpha, and Color(int) reads only the low 24 bits of rgb, so 0xFF0000
		// fills the image red.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ImageIO.write(image, "jpg", file);
	}

	/** An MP4 of the given length (see writeMp4) added to MediaStore.Video; returns its path. */
	public static String addVideo(String name, int seconds, long taken) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// Videos always go under Movies/, while images take the caller's folder.
		values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		values.put(MediaStore.Video.Media.DATE_TAKEN, taken);
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		String path = dataOf(resolver, uri);
		File file = new File(path);
		file.getParentFile().mkdirs();
		writeMp4(file, seconds);
		ContentValues size = new ContentValues();
		size.put(MediaStore.Video.Media.SIZE, file.length());
		// DURATION is in milliseconds: 3 seconds stores 3000.
		size.put(MediaStore.Video.Media.DURATION, seconds * 1000L);
		resolver.update(uri, size, null, null);
		return path;
	}

	private static String dataOf(ContentResolver resolver, Uri uri) {
		// Reads the DATA column the provider filled at insert, which is the only column in the
		// projection and so is read at index 0.
		Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			// The cursor is closed even if getString throws.
			c.close();
		}
	}

	/**
	 * An MP4 container with a video track (10 frames a second, a sync frame every second) and a
	 * sound track (20 packets a second), both `seconds` long. The samples are filler bytes: the
	 * container is what the trim screen reads and writes.
	 */
	public static void writeMp4(File file, int seconds) throws Exception {
		Movie movie = new Movie();
		// At timescale 1000, a delta of 100 gives 10 frames a second, so 3 seconds makes 30
		// samples, and a sync sample every 10 puts one at each second.
		movie.addTrack(new FillerTrack("vide", 1000, seconds * 10, 100, 10));
		// A delta of 50 gives 20 samples a second, so 3 seconds makes 60. syncEvery 0 leaves the
		// sync array null, so this track gives no sync sample list.
		movie.addTrack(new FillerTrack("soun", 1000, seconds * 20, 50, 0));
		Container container = new DefaultMp4Builder().build(movie);
		FileOutputStream out = new FileOutputStream(file);
		// Writes the built box tree through the file's channel.
		container.writeContainer(out.getChannel());
		out.close();
	}

	private static class FillerTrack extends AbstractTrack {
		/**
		 * Only "vide" gets a visual sample entry and a video media header, and any other handler
		 * is built as sound.
		 */
		private final String handler;
		private final TrackMetaData meta = new TrackMetaData();
		private final List<TimeToSampleBox.Entry> times = new ArrayList<TimeToSampleBox.Entry>();
		private final List<Sample> samples = new ArrayList<Sample>();
		private final long[] sync;
		private final SampleDescriptionBox description = new SampleDescriptionBox();

		FillerTrack(String handler, long timescale, int count, long delta, int syncEvery) {
			this.handler = handler;
			meta.setTimescale(timescale);
			meta.setCreationTime(new Date());
			meta.setModificationTime(new Date());
			meta.setLanguage("und");
			// One decoding-time entry covers the whole track: count samples, each delta units
			// long.
			times.add(new TimeToSampleBox.Entry(count, delta));
			for (int i = 0; i < count; i++) {
				// Four bytes per sample, whose first byte is the index cast to byte, so it wraps
				// after 255.
				samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] { (byte) i, 1, 2, 3 })));
			}
			if (syncEvery > 0) {
				// Ceiling division: a count of 30 or 25 with syncEvery 10 both give 3 entries.
				sync = new long[(count + syncEvery - 1) / syncEvery];
				for (int i = 0; i < sync.length; i++) {
					// MP4 sample numbers start at 1, so syncEvery 10 gives 1, 11, 21.
					sync[i] = i * syncEvery + 1;
				}
			} else {
				sync = null;
			}
			if ("vide".equals(handler)) {
				VisualSampleEntry entry = new VisualSampleEntry("avc1");
				entry.setDataReferenceIndex(1);
				entry.setWidth(160);
				entry.setHeight(120);
				entry.setHorizresolution(72);
				entry.setVertresolution(72);
				entry.setFrameCount(1);
				entry.setDepth(24);
				description.addBox(entry);
				meta.setWidth(160);
				meta.setHeight(120);
			} else {
				AudioSampleEntry entry = new AudioSampleEntry("mp4a");
				entry.setDataReferenceIndex(1);
				entry.setChannelCount(1);
				entry.setSampleSize(16);
				entry.setSampleRate(8000);
				description.addBox(entry);
				meta.setVolume(1);
			}
		}

		public SampleDescriptionBox getSampleDescriptionBox() {
			return description;
		}

		public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
			return times;
		}

		/**
		 * No composition offsets are given, so decoding order is taken as presentation order.
		 */
		public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
			return null;
		}

		public long[] getSyncSamples() {
			return sync;
		}

		public List<SampleDependencyTypeBox.Entry> getSampleDependencies() {
			return null;
		}

		public TrackMetaData getTrackMetaData() {
			return meta;
		}

		public String getHandler() {
			return handler;
		}

		public List<Sample> getSamples() {
			return samples;
		}

		public Box getMediaHeaderBox() {
			// Builds a new header on each call, of the kind that matches the handler.
			return "vide".equals(handler) ? new VideoMediaHeaderBox() : new SoundMediaHeaderBox();
		}

		public SubSampleInformationBox getSubsampleInformationBox() {
			return null;
		}
	}
}
