/*
 * Buffers typed values in memory and keeps them as record 1 of a named MIDP record store. The
 * constructor opens the store, creating it if needed, and closes it again. The write methods only
 * append to the buffer and print a stack trace on failure, so nothing reaches storage until save.
 * load returns that record's bytes, or null if the store or record cannot be read. recordName is
 * static, so constructing another SaveStore points every instance at the newest name.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

	private DataOutputStream out;
	private static String recordName;
	private RecordStore store = null;
	private ByteArrayOutputStream buffer;

	public SaveStore(String name){
		recordName = name;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			store.closeRecordStore();
		} catch (Exception e) {
		}
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}

	public final void writeInt(int i) {
		try {
			out.writeInt(i);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeByte(byte b) {
		try {
			out.writeByte(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeBoolean(boolean b) {
		try {
			out.writeBoolean(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeUTF(String s) {
		try {
			out.writeUTF(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Everything buffered since the last successful save becomes record 1, replacing it if a
	 * record exists. Returns false if saving fails, and the buffer is kept then.
	 */
	public final boolean save() {
		try {
			out.flush();
			byte[] data = buffer.toByteArray();
			store = RecordStore.openRecordStore(recordName, true);
			try {
				if (store.getNumRecords() > 0)
					store.setRecord(1, data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
			buffer.reset();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final byte[] load() {
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			try {
				data = store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return data;
	}
}
