/*
 * Supplies the text body of an HTTP POST: writeTo encodes content with charsetName onto the stream
 * the HTTP client passes in.
 */
package com.lanvilio.umspay.other;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

/**
 * Http请求发送数据实例
 */
class HttpEntityBody implements ContentProducer {
	final HttpPostTask request;
	
	public String content;
	
	public String charsetName;
	
	HttpEntityBody(HttpPostTask request) {
		this.request = request;
	}
	
	/**
	 * 向输出流发送数据
	 */
	@Override
	public void writeTo(OutputStream outputstream) {
		try {
			// content and charsetName must be set first. The writer is flushed but not closed, so
			// the stream stays with its owner.
			OutputStreamWriter writer = new OutputStreamWriter(outputstream, charsetName);
			writer.write(content);
			writer.flush();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * 不声明受检异常地将异常原样抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
