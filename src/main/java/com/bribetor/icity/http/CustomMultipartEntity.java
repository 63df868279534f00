/*
 * Multipart request body that counts bytes as they are written. writeTo wraps the target stream so
 * each write adds to a running total and passes that total to the listener.
 */
package com.bribetor.icity.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传文件用的 multipart 请求体，发送时把已写出的字节总数报给 ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The counter starts at zero for each writeTo call, so a retried send counts from zero
		// again.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	/**
	 * Receives the cumulative byte count, not the size of the last chunk.
	 */
	public interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The write happens before counting, so bytes of a failed write are not counted.
			// Example: writes of 4096 then 1000 report 4096, then 5096.
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			// A single-byte write adds one and reports the new total.
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
