/*
 * Frames byte packets over a Transport. SendPackage writes a header byte, a two-byte high-first
 * length, the payload, a trailer byte and an XOR of all of these. RecvPackage searches for a
 * header byte, then reads length, payload, trailer and checksum, and on any bad field rewinds into
 * bytes already received to search again. SReadBytes serves replayed bytes from RnBytes first and
 * asks the transport only for the rest, within what remains of ReadTimeout since setStart, so a
 * whole receive shares one deadline. LastRecvError is 0 on success or a negative code.
 */
package com.garretia;

public abstract class PacketProtocol extends Transport {
	private long startTime;
	public int LastRecvError;
	/**
	 * Static, so one flag stops every instance; AudioModem checks it before reading and writing.
	 */
	public static boolean Terminated;

	private byte[] RnBytes = null;
	private int RnIndex;

	public PacketProtocol() {
		LastRecvError = 0;
	}

	public static int Length(byte[] B) {
		return (B == null) ? 0 : B.length;
	}

	/**
	 * Clears transport input and drops the replay buffer so nothing from an earlier receive is
	 * replayed.
	 */
	private void setStart() {
		startTime = System.currentTimeMillis();
		ClearInputBuffer();
		RnBytes = null;
		RnIndex = 0;
	}

	public byte[] RecvPackage() {
		byte[] data = null;
		byte[] b = null;

		byte head = 0;
		byte crc = 0;
		boolean start = false;
		// Stays -2001 unless a later step sets -2002, -2003 or 0.
		LastRecvError = -2001;
		setStart();
		while (true) {
			if (!start) {
				b = SReadBytes(1);
				if (Length(b) >= 1) {
					if (b[0] == 16 | b[0] == 77) {
						crc = b[0]; // STX;
						head = b[0];
						start = true;
					}
				} else {
					Common.PutLog("[RecvPackage]Read Head is Timeout("
							+ System.currentTimeMillis() + ")");
					LastRecvError = -2002;
					return null;
				}
				continue;
			}
			// a frame that fails below sends the search back to the header byte
			start = false;
			Common.PutLog("[RecvPackage]Read Head: " + Common.ToHex(crc));
			b = SReadBytes(2);
			if (Length(b) >= 2) {
				crc = (byte) (crc ^ b[0]);
				crc = (byte) (crc ^ b[1]);
				int dataLen = ((b[0] & 0xFF) << 8) + (b[1] & 0xFF);
				// A length of 0 or above 1024 is rejected; rewinding 2 lets those length bytes be
				// tried as a header.
				if ((dataLen <= 0) || (dataLen > 1024)) {
					Common.PutLog("[RecvPackage]Read Len is error(" + dataLen
							+ ")");
					UnPut(2);
					continue;
				}
				Common.PutLog("[RecvPackage]Read Length: " + dataLen);

				Common.PutLog("[RecvPackage]Read Data.... ");
				b = SReadBytes(dataLen);
				if (Length(b) >= dataLen) {
					for (int i = 0; i < b.length; i++) {
						crc = (byte) (crc ^ b[i]);
					}
					data = b;
					b = SReadBytes(1);
					if (Length(b) >= 1) {
						crc = (byte) (crc ^ b[0]);
						b = SReadBytes(1);
						if (Length(b) >= 1) {
							if (b[0] != crc) {
								Common.PutLog("[RecvPackage]CRC is Error! CRC = "+b[0]);
								// The rewind lands just after the header byte: with a length of 5
								// this is 2+5+1+1 = 9 bytes, so scanning resumes at the next byte.
								UnPut(2 + dataLen + 1 + Length(b));
								continue;
							} else {
								Common.PutLog("[RecvPackage]RecvPack:  "+Common.ToHex(data));
								// Frames starting with 77 pass the checksum but are not returned;
								// scanning continues after them.
								if (head != 16) {
									Common.PutLog("[RecvPackage] Pack is Invalid!!!");
									continue;
								}
								Common.PutLog("[RecvPackage]Receive is Succeed.");	
								LastRecvError = 0;
								return data;
							}
						} else {

							Common.PutLog("[RecvPackage]Read CRC is Error! ");
							UnPut(2 + dataLen + 1 + Length(b));
							continue;
						}
					} else {

						Common.PutLog("[RecvPackage]Read ETC is Error! ");
						UnPut(2 + dataLen + Length(b));
						continue;
					}

				} else {

					Common.PutLog("[RecvPackage]Read Data is less! ("
							+ Length(b) + ")");
					UnPut(2 + Length(b));
					// A short read only rewinds; once the budget is spent the next header read
					// fails and returns -2002.
					continue;
				}

			} else {
				Common.PutLog("[RecvPackage]Read Size is Timeout("
						+ System.currentTimeMillis() + ")");
				LastRecvError = -2003;
				return null;
			}
		}
	}

	/**
	 * Bytes newly read are appended to RnBytes so a later UnPut can replay them. The result may be
	 * shorter than ICount, or null when the deadline has passed and nothing is buffered. For
	 * example, a ReadTimeout of 3000 with 1200 ms spent asks the transport with 1800 ms.
	 */
	public byte[] SReadBytes(int ICount) {
		long timeout = ReadTimeout - (System.currentTimeMillis()-startTime);

		int remainBytesCount = Common.Length(RnBytes) - RnIndex;

		
		remainBytesCount = (remainBytesCount < 0) ? 0 : remainBytesCount;
		remainBytesCount = (ICount < remainBytesCount) ? ICount : remainBytesCount;
		byte[] tmBytes = null, tmpBytes = null;
		if (remainBytesCount > 0) {
			
			tmBytes = new byte[remainBytesCount];
			System.arraycopy(RnBytes, RnIndex, tmBytes, 0, remainBytesCount);
			RnIndex += remainBytesCount;
			ICount -= remainBytesCount;
		}
		Common.PutLog("timeout = " + timeout+"ms");
		if (ICount > 0) {
			tmpBytes = timeout > 0 ? ReadBytes(ICount, (int) timeout)	: null;
			
			if (Common.Length(tmpBytes) > 0) {
				RnBytes = Common.AppendBytes(RnBytes, tmpBytes);
				tmBytes = Common.AppendBytes(tmBytes, tmpBytes);
				RnIndex += Common.Length(tmpBytes);
			}
		}
		Common.PutLog("tmBytes = " + Common.ToHex(tmBytes));		
		return tmBytes;
	}

	public boolean SendPackage(byte[] B) {
		int i = PacketProtocol.Length(B);
		// Null or empty input returns true without writing.
		if (i <= 0)
			return true;
		// For a 4-byte payload this is 9 bytes: header, two length bytes, payload at 3..6, trailer
		// at 7 and checksum at 8.
		byte[] bData = new byte[i + 2 + 3];
		
		bData[0] = 77;
		bData[1] = (byte) (i >> 8);
		bData[2] = (byte) i;
		System.arraycopy(B, 0, bData, 3, B.length);
		bData[i + 3] = 3;
		byte crc = 0;
		// The XOR covers header, length, payload and trailer, the same bytes RecvPackage folds in
		// before comparing.
		for (i = 0; i < bData.length - 1; i++)
			crc = (byte) (crc ^ bData[i]);
		bData[bData.length - 1] = crc;
		return WriteBytes(bData);
	}

	public void UnPut(int iByteCount) {
		RnIndex -= iByteCount;
		// Clamped at 0 so a rewind never goes before the start of RnBytes.
		RnIndex = RnIndex < 0 ? 0 : RnIndex;
	}

}
