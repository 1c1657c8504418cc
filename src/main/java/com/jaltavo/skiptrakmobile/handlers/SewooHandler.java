/*
 * Prints job transfer notes on a paired Bluetooth printer. The constructor loads settings from the
 * local database, picks the bonded device whose address matches the stored printer MAC, then opens
 * an RFCOMM socket and its streams. printJob writes company, customer, site, job detail, notes,
 * signature and legal text through sendData, one printed line per call, and sends the signature
 * image as a 1-bit raster through printImage. The static settings are shared by all instances and
 * replaced by each constructor, and closePrinter releases the streams and socket.
 */
package com.jaltavo.skiptrakmobile.handlers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.Toast;

import com.jaltavo.skiptrakmobile.configuration.ConfigDBHandler;
import com.jaltavo.skiptrakmobile.table.CompanyTable;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class SewooHandler {

	/**
	 * Static, so every instance reads whichever settings the most recently built handler loaded.
	 */
	protected static SettingsTable setting = new SettingsTable();
	private Context context;
	private BluetoothAdapter mBluetoothAdapter;
	private DBManager db;
	private InputStream mmInputStream;
	private OutputStream mmOutputStream;
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;
	private int readBufferPosition;
	private byte[] readBuffer;

	protected ConfigDBHandler configdb;

	public SewooHandler(final Context context, BluetoothAdapter mBluetoothAdapter) {
		System.out.println("CREATING INSTANCE OF SEWOO HANDLER");
		this.context = context;
		this.mBluetoothAdapter = mBluetoothAdapter;
		db = new DBManager(context);
		configdb = new ConfigDBHandler(context);
		// Must run before findBT, because the printer MAC it matches against comes from these
		// settings.
		setting = db.sqlite().getSettings();
		findBT();
		// With no matching bonded device, no socket or streams are created, and every later write
		// ends in a catch block.
		if (mmDevice != null) {
			try {
				openBT();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("MMDEVICE NOT FOUND");
		}
	}

	public void closePrinter() {
		try {
			closeBT();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing socket, or an exception while checking it, shows the setup toast and reports not
	 * connected.
	 */
	public boolean isConnected() {
		try {
			if (mmSocket == null) {
				Toast.makeText(context, "Setup Bluetooth Connection in settings?", Toast.LENGTH_LONG).show();
				return false;
			}
			return mmSocket.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Setup Bluetooth Connection in settings?", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void openBT() {

		System.out.println("OPENING BT");
		try {
			// Reopening replaces the previous socket, so only one is held at a time.
			if (mmSocket != null) {
				System.out.println("socket is open, closing");
				mmSocket.close();
			}
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // SerialPortService ID::
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			// A failed connect is only logged and the socket closed; the stream lookups below
			// still run on that socket.
			try {
				mmSocket.connect();
			} catch (Exception e) {
				e.printStackTrace();
				mmSocket.close();
			}
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			// Started only after mmInputStream is assigned, because the reader thread reads from
			// it.
			startDataThread();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optional company, customer and site fields print only when non-null and non-empty, while
	 * detail lines always print, with a null value showing as the text null. An Exception stops
	 * the remaining lines, is only logged, and leaves the lines already sent on the paper.
	 */
	public void printJob(JobsTable job) {

		CompanyTable comp = db.sqlite().getCompanyDetails();
		try {

			// AssertionError is an Error, not an Exception, so the catch below does not take it;
			// it reaches the caller before anything is printed.
			if (comp == null) {
				throw new AssertionError();
			}
			if (comp.getCompany_name() != null && comp.getCompany_name().isEmpty() == false) {
				sendData(comp.getCompany_name());
			}

			if (comp.getAddress1() != null && comp.getAddress1().isEmpty() == false) {
				sendData(comp.getAddress1());
			}

			if (comp.getAddress2() != null && comp.getAddress2().isEmpty() == false) {
				sendData(comp.getAddress2());
			}
			if (comp.getAddress3() != null && comp.getAddress3().isEmpty() == false) {
				sendData(comp.getAddress3());
			}
			if (comp.getAddress4() != null && comp.getAddress4().isEmpty() == false) {
				sendData(comp.getAddress4());
			}
			if (comp.getPcode() != null && comp.getPcode().isEmpty() == false) {
				sendData(comp.getPcode());
			}
			if (comp.getPhone() != null && comp.getPhone().isEmpty() == false) {
				sendData(comp.getPhone());
			}
			// The two licence numbers come from the settings table, not from the company details.
			if (setting.getWml() != null && setting.getWml().isEmpty() == false) {
				sendData("Waste Management Licence: " + setting.getWml());
			}
			if (setting.getWcl() != null && setting.getWcl().isEmpty() == false) {
				sendData("Waste Carriers Licence: " + setting.getWcl());
			}
			if (comp.getVat() != null && comp.getVat().isEmpty() == false) {
				sendData("Vat Reg No: " + comp.getVat());
			}
			sendData("");
			sendData("---------CUSTOMER--------");
			if(job.getSurname() != null && job.getSurname().isEmpty() != true) {
				sendData(job.getSurname());
			}
			
			if(job.getAddress_1() != null && job.getAddress_1().isEmpty() != true) {
				sendData(job.getAddress_1());
			}
			
			if(job.getAddress_2() != null && job.getAddress_2().isEmpty() != true) {
				sendData(job.getAddress_2());
			}
			
			if(job.getAddress_3() != null && job.getAddress_3().isEmpty() != true) {
				sendData(job.getAddress_3());
			}
			
			if(job.getAddress_4() != null && job.getAddress_4().isEmpty() != true) {
				sendData(job.getAddress_4());
			}
			
			if(job.getAddress_5() != null && job.getAddress_5().isEmpty() != true) {
				sendData(job.getAddress_5());
			}
			
			if(job.getPostcode() != null && job.getPostcode().isEmpty() != true) {
				sendData(job.getPostcode());
			}
			if(job.getPhone() != null && job.getPhone().isEmpty() != true) {
				sendData("Phone: " + job.getPhone());
			}
			if(job.getMobile() != null && job.getMobile().isEmpty() != true) {
				sendData("Mobile: " + job.getMobile());
			}
			sendData("");
			sendData("----------SITE----------");
			if(job.getSite_Name() != null && job.getSite_Name().isEmpty() != true) {
				sendData(job.getSite_Name());
			}
			
			if(job.getS_Address_1() != null && job.getS_Address_1().isEmpty() != true) {
				sendData(job.getS_Address_1());
			}
			
			if(job.getS_Address_2() != null && job.getS_Address_2().isEmpty() != true) {
				sendData(job.getS_Address_2());
			}
			
			if(job.getS_Address_3() != null && job.getS_Address_3().isEmpty() != true) {
				sendData(job.getS_Address_3());
			}
			
			if(job.getS_Address_4() != null && job.getS_Address_4().isEmpty() != true) {
				sendData(job.getS_Address_4());
			}
			
			if(job.getS_Address_5() != null && job.getS_Address_5().isEmpty() != true) {
				sendData(job.getS_Address_5());
			}
			
			if(job.getS_Postcode() != null && job.getS_Postcode().isEmpty() != true) {
				sendData(job.getS_Postcode());
			}
			
			if(job.getS_Contact() != null && job.getS_Contact().isEmpty() != true) {
				sendData(job.getS_Contact());
			}
			if(job.getS_Phone() != null && job.getS_Phone().isEmpty() != true) {
				sendData("Phone: " +job.getS_Phone());
			}
			
			if(job.getS_Mobile() != null && job.getS_Mobile().isEmpty() != true) {
				sendData("Mobile: " +job.getS_Mobile());
			}
			sendData("");
			sendData("---------DETAIL --------");
			
			sendData("Job No: "+job.getId());
			sendData("Job Type: "+job.getDelCol());
			sendData("Quantity:"+job.getQtyskips());
			sendData("Job Date: "+job.getStart());
			sendData("Skip Size: "+job.getSkip_Type());
			// The comparison ignores case, so an account type of ACCOUNT also hides the four price
			// lines.
			if(!job.getAccounttype().equalsIgnoreCase("Account")) {
				sendData("Skip Price: "+String.valueOf(job.getPrice()));
				sendData("Vat: "+String.valueOf(job.getVat()));
				sendData("Total Price: "+String.valueOf(job.getGross()));
				sendData("Paid: "+job.getPaidYN());
			}
			
			if(setting.isPrintPermit()) {
				sendData("Permit Required?: "+job.getPermityn());
			}
			sendData("Customer Order: "+job.getCustorder());
			sendData("EWC Code: "+job.getEwccode());
			sendData("EWC Desc: "+job.getEwcdesc());
			sendData("SIC: "+job.getSiccode());
			
			if(setting.isPrintReg()) {
				sendData("Vehicle Reg "+job.getVehicle());
			}
			
			sendData("Driver Name "+job.getDriver());
			sendData("Order Number "+job.getCustorder());
			sendData("");
			sendData("----------NOTES----------");
			
			sendData(job.getGen_Note());
			
			sendData("");
			sendData("--------SIGNATURE--------");
			// The signature prints only when the setting allows it and the job holds signature
			// bytes.
			if(setting.getPrintSig()) {
				if(job.getCsig() != null) {
					Bitmap b = BitmapFactory.decodeByteArray(job.getCsig(), 0, job.getCsig().length);
					printImage(b);
				}
			}
			
			
			sendData("");
			sendData("");
			sendData("Signature Time: "+ job.getSignTime());
			sendData("Customer Name: "+job.getCsig_Name());
			sendData("");
			sendData("");
			sendData("");
			sendData("");
			String s = "This transfer note forms part of your duty of care for the Environment Protection Act 1991. Please take care to ensure the information given is correct.";
	        String s1 = "I confirm that I have fulfilled my duty to apply the waste hierarchy as required by regulation 12 of the Waste (England & Wales) Regulations 2011";
	        // Inserts a newline after every run of getPrinterWidth() characters; with a width of
	        // 32, a 150-character text becomes lines of 32, 32, 32, 32 and 22. The dot does not
	        // match a newline, so the count restarts after any line break already in the text.
	        sendData(s.replaceAll("(.{" + setting.getPrinterWidth() + "})", "$1\n"));
	        
	        sendData("");
	        sendData("Only Level Loads Will be accepted");
	        sendData("");
	        sendData(s1.replaceAll("(.{"  + setting.getPrinterWidth()  + "})", "$1\n"));
	        sendData("");
	        sendData("");
	        sendData("");
	        
	        System.out.println("print terms "+setting.isPrintTerms());
	        if(setting.isPrintTerms()) {
	        	System.out.println("printing t&c");
	        	sendData(setting.getTerms().replaceAll("(.{"  + setting.getPrinterWidth()  + "})", "$1\n"));
	        }
			sendData("");
			sendData("");
			sendData("");
			sendData("");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Scales both axes by the same factor so the result is exactly width pixels wide: a 400x200
	 * bitmap with width 384 gets a scale of 0.96 and becomes 384x192. A non-positive width, a null
	 * bitmap, a failed scale or running out of memory all return the input unchanged.
	 */
	private static Bitmap zoomBitmapByWidth(Bitmap bitmap, int width) {
        if (width <= 0 || bitmap == null)
            return bitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = width / (float) bitmapWidth;
        if (scale <= 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }
	private void printImage(Bitmap b) {
       
        // Scaling works on a copy made here rather than on the decoded bitmap.
        Bitmap nbm = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight());
        // The value of getPrinter() is the target width in pixels, unlike getPrinterWidth(), which
        // wraps text by characters.
        Bitmap nbm1 = zoomBitmapByWidth(nbm, setting.getPrinter());
        int height = nbm1.getHeight();
        // Each row takes width/8 bytes, rounded down, so pixels past the last full group of eight
        // are dropped: a 385-pixel row sends 48 bytes. The extra 8 bytes hold the header.
        byte[] imgbuf = new byte[nbm1.getWidth() / 8 * height + 8];
        byte[] bitbuf = new byte[nbm1.getWidth() / 8];


        // The first four header bytes are fixed. Byte 4 is the row length in bytes, and byte 5
        // fixed at 0 is its high byte, so a row can be at most 255 bytes. Bytes 6 and 7 give the
        // height low byte first: a height of 300 gives 44 and 1.
        imgbuf[0] = 0x1d;
        imgbuf[1] = 0x76;
        imgbuf[2] = 48;
        imgbuf[3] = 0;
        imgbuf[4] = (byte) (nbm1.getWidth() / 8);
        imgbuf[5] = 0;
        imgbuf[6] = (byte) (height % 256);
        imgbuf[7] = (byte) (height / 256);


        // index is incremented before each store, so the first image byte lands at position 8,
        // just after the header.
        int index = 7;

        for (int i = 0; i < height; ++i) {
            for (int k = 0; k < nbm1.getWidth() / 8; ++k) {
                // Only pure opaque white (Color.WHITE, ARGB 0xFFFFFFFF) prints blank. Every other
                // colour, including transparent, prints black.
                int bit0 = nbm1.getPixel(k * 8, i) == Color.WHITE ? 0 : 1;
                int bit1 = nbm1.getPixel(k * 8 + 1, i) == Color.WHITE ? 0 : 1;
                int bit2 = nbm1.getPixel(k * 8 + 2, i) == Color.WHITE ? 0 : 1;
                int bit3 = nbm1.getPixel(k * 8 + 3, i) == Color.WHITE ? 0 : 1;
                int bit4 = nbm1.getPixel(k * 8 + 4, i) == Color.WHITE ? 0 : 1;
                int bit5 = nbm1.getPixel(k * 8 + 5, i) == Color.WHITE ? 0 : 1;
                int bit6 = nbm1.getPixel(k * 8 + 6, i) == Color.WHITE ? 0 : 1;
                int bit7 = nbm1.getPixel(k * 8 + 7, i) == Color.WHITE ? 0 : 1;
                // The leftmost pixel goes to the most significant bit: one dark pixel followed by
                // seven white ones gives 128.
                int value = bit0 * 128 + bit1 * 64 + bit2 * 32 + bit3 * 16
                        + bit4 * 8 + bit5 * 4 + bit6 * 2 + bit7;
                bitbuf[k] = (byte) value;
            }

            // Rows are appended top to bottom, each occupying the same number of bytes as the
            // header's row length.
            for (int t = 0; t < nbm1.getWidth() / 8; t++) {
                index++;
                imgbuf[index] = bitbuf[t];
            }
        }

        try {
            // The header and all rows go out in a single write, and an IOException is only logged.
            mmOutputStream.write(imgbuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



	/**
	 * Address matching is exact string equality and the first match wins. If nothing matches,
	 * mmDevice keeps its previous value, which is null on a new instance.
	 */
	private void findBT() {
		System.out.println("FINDING BT");
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bt : pairedDevices) {
			if (bt.getAddress().equals(setting.getPrinterMac())) {
				mmDevice = bt;
				break;
			}
		}
		System.out.println("DEVICE FOUND " + mmDevice);
	}

	private void sendData(String data) {

		try {
			// The newline makes each call one printed line, so an empty string prints a blank
			// line. getBytes uses the platform's default charset.
			String s = data + "\n";

			mmOutputStream.write(s.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes output, input, then socket; an exception from any close skips the ones after it.
	 */
	private void closeBT() {
		try {
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once: reads whatever bytes are available at that moment, splits them on newlines (byte
	 * 10) into a 1024-byte buffer, and leaves the input stream to closeBT (closing it closes the
	 * socket). Completed lines are not passed anywhere.
	 */
	private void startDataThread() {
		try {
			final byte delimiter = 10;

			// Reset on every open, so each new connection starts reading into an empty buffer.
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			Thread workerThread = new Thread(new Runnable() {

				public void run() {

					try {
						int bytesAvailable = mmInputStream.available();

						if (bytesAvailable > 0) {
							byte[] packetBytes = new byte[bytesAvailable];
							mmInputStream.read(packetBytes);
							for (int i = 0; i < bytesAvailable; i++) {

								byte b = packetBytes[i];
								// Bytes build up in readBuffer until a newline, which copies the
								// line out and resets the position; the newline itself is never
								// stored.
								if (b == delimiter) {
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

									readBufferPosition = 0;
								} else {
									try {
										readBuffer[readBufferPosition++] = b;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

					} catch (IOException ex) {
					}
				}
			});

			workerThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
