/*
 * Runs the receive side of a UDP protocol for a GPSService. It sends a login packet, then blocks
 * on the service's socket for each datagram. From a fixed header it reads a type byte, a
 * little-endian 32-bit device id and a 16-bit package id, then dispatches on the type. Reply types
 * clear the matching key from service.sentPackets. Data types decode timestamps, bit flags, 4-byte
 * coordinates and length-prefixed UTF-16LE strings into a Bundle and post a Message to
 * service.handler, whose `what` code names the type. This thread reads and writes service state
 * such as headMark, monitorId, lastReceiveTime and the address cache.
 */
package com.velvalio.androidgps;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds nothing but the service reference, so every piece of mutable state it touches lives on the
 * service and is shared with whatever else uses that object.
 */
final class PacketReceiver implements Runnable {
	/**
	 * Supplies the socket, handler, login packets, pending-packet map and the cached fields
	 * written while decoding.
	 */
	final GPSService service;
	
	PacketReceiver(GPSService service) {
		this.service=service;
	}

	@Override
	public final void run(){
		try{
			// The login request goes out before the first receive, so the 0x01 reply can set
			// headMark. loginRetries starts at 1, so a refused login is resent at 1, 2 and 3
			// (three resends) and reported with what=-1 once it reaches 4.
			GPSService.sendLoginPacket(service);
			int loginRetries=1;
			// The flag is checked only between datagrams. A blocked receive returns only when a
			// packet arrives or the socket raises an IOException, which the inner catch swallows
			// so the flag is read again.
			while(service.running){
	        	try {
	        		int i;
		        	double lat;
		        	double lon;
		    		// A new Message is built for each datagram because a Message handed to
		    		// sendMessage belongs to the handler's queue and cannot be filled again.
		    		Message message=new Message();
		    		// The buffer is fresh and zero-filled each time. Datagrams longer than 512
		    		// bytes are cut to this size, and reads past the received length but inside
		    		// the array see zeros rather than failing.
		    		byte[] receiveData = new byte[512];
		    		service.receivePacket = new DatagramPacket(receiveData, receiveData.length);
		    		service.socket.receive(service.receivePacket);
	        		// getData returns the same array given to the DatagramPacket, so this only
	        		// rebinds the local to the filled buffer.
	        		receiveData=service.receivePacket.getData();
	        		// byte 2: packet type, bytes 3-6: device id, bytes 8-9: package id (little-endian)
	        		Log.i("gps_proto",Integer.toHexString(receiveData[2]&0xFF));
	        		// Bytes 3 to 6 are assembled least significant first; for example
	        		// 0x78,0x56,0x34,0x12 gives 0x12345678. Byte 7 is never read.
	        		int gpsid=0;
		    		int packageId=0;
		    		gpsid+=(receiveData[3]&0xFF)<<0;
		    		gpsid+=(receiveData[4]&0xFF)<<(8);
		    		gpsid+=(receiveData[5]&0xFF)<<(16);
		    		gpsid+=(receiveData[6]&0xFF)<<(24);
		    		// Accepts a packet when its id equals the adopted headMark, or from any sender
		    		// while headMark is still 0 (before a login reply has been accepted). Every
		    		// other packet is ignored, without touching lastReceiveTime or sentPackets.
		    		if(gpsid==service.headMark || service.headMark==0){
		    			Log.i("gpsmid",Integer.toHexString(service.headMark));
		    			packageId+=(receiveData[8]&0xFF)<<0;
		    			packageId+=(receiveData[9]&0xFF)<<(8);
		    			String packageid=Integer.toString(packageId);
		    			Log.i("packageid",packageid);
		    			// Updated for every accepted packet whatever its type, including ones the
		    			// switch below ignores.
		    			service.lastReceiveTime=System.currentTimeMillis();
		    			// The switch is on a signed byte, so the cases are cast to byte; 0x82, for
		    			// example, matches the stored value -126.
		    			switch(receiveData[2]){
    					case (byte)0x01: 
    						// When byte 12 holds 1, the sender's id becomes headMark. From then on
    						// only that device passes the check above, and the per-device checks
    						// in types 0x82, 0x83 and 0x03 can succeed.
    						if(receiveData[12]==1){
    							service.headMark=gpsid;
    							message.what=0;
    							service.handler.sendMessage(message);
    						}else{
	    						// Resends whatever service.sendPacket holds at this moment. The
	    						// pending entry is still removed below on every path.
	    						if(loginRetries<=3){
	    							loginRetries++;
	    							service.socket.send(service.sendPacket);
	    						}else{
	    							message.what=-1;
	    							service.handler.sendMessage(message);
	    						}
    						}
    						// sentPackets is keyed by the decimal string of the package id, e.g.
    						// id 0x0102 gives key "258".
    						service.sentPackets.remove(packageid);
    						break;
		    			case (byte)0x02: 
    						message.what=2;
    						service.handler.sendMessage(message);
    						service.sentPackets.remove(packageid);
		    				break;
		    			case (byte)0x82:
		    				// Unlike the outer test, this one rejects packets that got through
		    				// only because headMark is still 0, unless the device id is itself 0.
		    				if(gpsid==service.headMark){
		    					int alarmBusidLength=0;
		    					// The bus id length counts bytes, not characters, and the text is
		    					// UTF-16LE; a length of 6 covers bytes 14 to 19 and decodes to
		    					// three characters.
		    					alarmBusidLength+=(receiveData[12]&0xFF)<<0;
		    					alarmBusidLength+=(receiveData[13]&0xFF)<<(8);
		    					byte[] alarmBusidBytes=new byte[alarmBusidLength];
		    					for(i=0;i<alarmBusidLength;i++){
		    						alarmBusidBytes[i]=receiveData[14+i];
		    					}
		    					String alarmBusid=new String(alarmBusidBytes,"UTF-16LE");
		    					int abegin=14+alarmBusidLength;
		    					// The status and date fields are single signed bytes read in
		    					// order. Each of month, day, hour, minute and second is
		    					// zero-padded below 10; bytes 24,3,7,9,5,30 give "2024-03-07
		    					// 09:05:30".
		    					String statusId=Integer.toString(receiveData[abegin++]);
		    					String year="20"+receiveData[abegin++];
		    					String month;
		    					if(receiveData[abegin]>=10){
		    						month=Integer.toString(receiveData[abegin++]);
		    					}else{
		    						month="0"+receiveData[abegin++];
		    					}
		    					String day;
		    					if(receiveData[abegin]>=10){
		    						day=Integer.toString(receiveData[abegin++]);
		    					}else{
		    						day="0"+receiveData[abegin++];
		    					}
		    					String hour;
		    					if(receiveData[abegin]>=10){
		    						hour=Integer.toString(receiveData[abegin++]);
		    					}else{
		    						hour="0"+receiveData[abegin++];
		    					}
		    					String minute;
		    					if(receiveData[abegin]>=10){
		    						minute=Integer.toString(receiveData[abegin++]);
		    					}else{
		    						minute="0"+receiveData[abegin++];
		    					}
		    					String second;
		    					if(receiveData[abegin]>=10){
		    						// The second is the last field read here, so the offset is not
		    						// advanced.
		    						second=Integer.toString(receiveData[abegin]);
		    					}else{
		    						second="0"+receiveData[abegin];
		    					}
		    					Bundle ab=new Bundle();
		    					ab.putString("BusId", alarmBusid);
		    					ab.putString("StatusId", statusId);
		    					ab.putString("Time", year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
		    					// This type leaves its sentPackets entry in place; the handler
		    					// gets the package id in the bundle instead.
		    					ab.putInt("PackageId", packageId);
		    					Log.i("alarmpackageid",packageId+"|"+statusId+"|"+alarmBusid);
		    					message.what=3;
		    					message.setData(ab);
		    					service.handler.sendMessage(message);
		    				}
		    				break;
		    			case (byte)0x83:
		    				if(gpsid==service.headMark){
		    					Map<String, Object> data=new HashMap<String, Object>();
		        				int busidLength=0;
		        				busidLength+=(receiveData[12]&0xFF)<<0;
		        				busidLength+=(receiveData[13]&0xFF)<<(8);
		        				byte[] busidBytes=new byte[busidLength];
		        				for(i=0;i<busidLength;i++){
		        					busidBytes[i]=receiveData[14+i];
		        				}
		        				String busid=new String(busidBytes,"UTF-16LE");
		        				
		        				// Only the bus being monitored is reported. monitorId is filled by
		        				// the first accepted 0x03 reply, so before that this test fails
		        				// for any non-empty bus id.
		        				if(service.monitorId.equals(busid)){
			        				data.put("BusId",busid);
			        				int begin=14+busidLength;
			        				data.put("Status",Integer.toString(receiveData[begin++]));
			        				String year="20"+receiveData[begin++];
			        				String month;
			        				if(receiveData[begin]>=10){
			        					month=Integer.toString(receiveData[begin++]);
			        				}else{
			        					month="0"+receiveData[begin++];
			        				}
			        				String day;
			        				if(receiveData[begin]>=10){
			        					day=Integer.toString(receiveData[begin++]);
			        				}else{
			        					day="0"+receiveData[begin++];
			        				}
			        				String hour;
			        				if(receiveData[begin]>=10){
			        					hour=Integer.toString(receiveData[begin++]);
			        				}else{
			        					hour="0"+receiveData[begin++];
			        				}
			        				String minute;
			        				if(receiveData[begin]>=10){
			        					minute=Integer.toString(receiveData[begin++]);
			        				}else{
			        					minute="0"+receiveData[begin++];
			        				}
			        				String second;
			        				if(receiveData[begin]>=10){
			        					second=Integer.toString(receiveData[begin++]);
			        				}else{
			        					second="0"+receiveData[begin++];
			        				}
			        				data.put("Time",year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
			        				// The flag byte is expanded lowest bit first: 0x05 gives
			        				// [1,0,1,0,0,0,0,0]. Each step keeps only the low bit, so the
			        				// sign extension of the signed shift does not change the eight
			        				// values; 0x80 still yields a 1 only at index 7.
			        				byte statusBits=receiveData[begin++];
			        				byte[] statusBitsArray=new byte[8];
			        				for(i=0;i<8;i++){
			        					statusBitsArray[i]=(byte) (statusBits&0x01);
			        					statusBits=(byte) (statusBits>>1);
			        				}
			        				data.put("StatusBits", statusBitsArray);
			        				byte lineBits=receiveData[begin++];
			        				byte[] lineBitsArray=new byte[8];
			        				for(i=0;i<8;i++){
			        					lineBitsArray[i]=(byte) (lineBits&0x01);
			        					lineBits=(byte) (lineBits>>1);
			        				}
			        				data.put("LinesBits", lineBitsArray);
			                		// Longitude comes before latitude on the wire. Each is four
			                		// raw bytes decoded by GeoUtils.decodeCoordinate.
			                		byte[] longitudeBytes=new byte[4];
			                		longitudeBytes[0]=receiveData[begin++];
			                		longitudeBytes[1]=receiveData[begin++];
			                		longitudeBytes[2]=receiveData[begin++];
			                		longitudeBytes[3]=receiveData[begin++];
			        				lon=GeoUtils.decodeCoordinate(longitudeBytes);
			        				data.put("Lon",lon);
			        				
			                		byte[] latitudeBytes = new byte[4];
			                		latitudeBytes[0]=receiveData[begin++];
			                		latitudeBytes[1]=receiveData[begin++];
			                		latitudeBytes[2]=receiveData[begin++];
			                		latitudeBytes[3]=receiveData[begin++];
			                		lat=GeoUtils.decodeCoordinate(latitudeBytes);
			                		data.put("Lat",lat);
			                		// Speed and angle arrive as unsigned bytes and are doubled,
			                		// e.g. 0x5A (90) becomes 180. The four fields after them are
			                		// kept as signed ints.
			                		data.put("Speed",(receiveData[begin++]&0xFF)*2);
			                		data.put("Angle",(receiveData[begin++]&0xFF)*2);
			                		data.put("Oil", (int) receiveData[begin++]);
			                		data.put("GCount",(int)receiveData[begin++]);
			                		data.put("GJD", (int)receiveData[begin++]);
			                		data.put("GSM", (int)receiveData[begin++]);
			                		// Five strings follow in the order province, city, town, build
			                		// and district. Each has a 2-byte little-endian byte count
			                		// before its UTF-16LE bytes, and begin moves past each one.
			                		int provinceLength=0;
			                		provinceLength+=(receiveData[begin++]&0xFF)<<0;
			                		provinceLength+=(receiveData[begin++]&0xFF)<<8;
			                		byte[] provinceBytes=new byte[provinceLength];
			                		for(i=0;i<provinceLength;i++){
			                			provinceBytes[i]=receiveData[begin++];
			                		}
		    				    	String province=new String(provinceBytes,"UTF-16LE");
			                		int cityLength=0;
			                		cityLength+=(receiveData[begin++]&0xFF)<<0;
			                		cityLength+=(receiveData[begin++]&0xFF)<<8;
			                		byte[] cityBytes=new byte[cityLength];
			                		for(i=0;i<cityLength;i++){
			                			cityBytes[i]=receiveData[begin++];
			                		}
		    				    	String city=new String(cityBytes,"UTF-16LE");
			                		int townLength=0;
			                		townLength+=(receiveData[begin++]&0xFF)<<0;
			                		townLength+=(receiveData[begin++]&0xFF)<<8;
			                		byte[] townBytes=new byte[townLength];
			                		for(i=0;i<townLength;i++){
			                			townBytes[i]=receiveData[begin++];
			                		}
		    				    	String town=new String(townBytes,"UTF-16LE");
			                		int buildLength=0;
			                		buildLength+=(receiveData[begin++]&0xFF)<<0;
			                		buildLength+=(receiveData[begin++]&0xFF)<<8;
			                		byte[] buildBytes=new byte[buildLength];
			                		for(i=0;i<buildLength;i++){
			                			buildBytes[i]=receiveData[begin++];
			                		}
		    				    	String build=new String(buildBytes,"UTF-16LE");
			                		int districtLength=0;
			                		districtLength+=(receiveData[begin++]&0xFF)<<0;
			                		districtLength+=(receiveData[begin++]&0xFF)<<8;
			                		byte[] districtBytes=new byte[districtLength];
			                		for(i=0;i<districtLength;i++){
			                			districtBytes[i]=receiveData[begin++];
			                		}
		                			// If the byte after the district is 100, or the byte after
		                			// that is 127, no second coordinate pair is read. The raw
		                			// position goes through GeoUtils.convertCoordinates, and its
		                			// address is looked up on every such packet, bypassing the
		                			// cache.
		                			if(receiveData[begin]==100 || receiveData[begin+1]==127){
		                				String[] coordinates=GeoUtils.convertCoordinates(lon,lat);
		                				String gaddr=GeoUtils.getAddress(Double.parseDouble(coordinates[0]),Double.parseDouble(coordinates[1]));
		                				data.put("GLon",coordinates[0]);
		                				data.put("GLat",coordinates[1]);
		                				data.put("GAddress", gaddr);
		                			}else{
				                		byte[] glonBytes=new byte[4];
				                		glonBytes[0]=receiveData[begin++];
				                		glonBytes[1]=receiveData[begin++];
				                		glonBytes[2]=receiveData[begin++];
				                		glonBytes[3]=receiveData[begin++];
				                		double glon=GeoUtils.decodeCoordinate(glonBytes);
					            		
				                		byte[] glatBytes = new byte[4];
				                		glatBytes[0]=receiveData[begin++];
				                		glatBytes[1]=receiveData[begin++];
				                		glatBytes[2]=receiveData[begin++];
				                		glatBytes[3]=receiveData[begin++];
					            		double glat=GeoUtils.decodeCoordinate(glatBytes);
					            		
				        				// When the second pair equals the raw one, it is converted
				        				// and stored as Strings. Otherwise the given pair is
				        				// stored as Doubles, so a reader of GLon/GLat must handle
				        				// both types.
				        				if (glon==lon && glat==lat) {
				                			String[] coordinates=GeoUtils.convertCoordinates(lon,lat);
				                			glon=Double.parseDouble(coordinates[0]);
				                			glat=Double.parseDouble(coordinates[1]);
				                			data.put("GLon",coordinates[0]);
					                		data.put("GLat",coordinates[1]);
				        				}else{
				        					data.put("GLon",glon);
				                			data.put("GLat",glat);
				        				}
				        				// reuse the cached address for the same position; otherwise resolve only every 5th time
				        				if(service.lastLon==glon && service.lastLat==glat && !service.lastAddress.equals("")){
				        					data.put("GAddress", service.lastAddress);
				        				}else{
				        					String address;
				        					// Only calls where addressCounter is a multiple of 5
				        					// do a fresh lookup. At counter 0 the lookup runs and
				        					// the result is cached; at 1 to 4 the previous
				        					// lastAddress, possibly empty, is reused.
				        					if(service.addressCounter%5==0){
				        						address=GeoUtils.getAddress(glon,glat);
				        						service.lastLon=glon;
					        					service.lastLat=glat;
					        					service.lastAddress=address;
					        					data.put("GAddress", address);
				        					}else{
				        						data.put("GAddress", service.lastAddress);
				        					}
				        					// The counter advances only on a cache miss and wraps
				        					// to 0 after 99999999, which keeps it within int
				        					// range.
				        					service.addressCounter++;
				        					if(service.addressCounter>99999999){
				        						service.addressCounter=0;
				        					}
				        				}
		                			}
		                			// The district bytes were copied before the coordinate fields,
		                			// so decoding them here does not disturb the read offset.
		                			String district=new String(districtBytes,"UTF-16LE");
		    				    	data.put("Address",province+city+town+build+district);
		    				    	Log.i("location",province+city+town+build+district);
		        				    Bundle b=new Bundle();
			        				// HashMap is Serializable, and every stored value (String,
			        				// Double, Integer, byte[]) is too, so the map can travel in
			        				// the Bundle.
			        				b.putSerializable("Data", (Serializable)data);
			        				b.putString("BusId", busid);
			        				// newBus is false for routine updates; the first report for a
			        				// bus, sent from type 0x03, sets it to true.
			        				b.putBoolean("newBus", false);
			        				message.what=4;
			        				message.setData(b);
			        				service.handler.sendMessage(message);
		        				}
		    				}
	    					break;
		    			// Apart from the outer device check, this type has no headMark or
		    			// monitorId test, so alarms for any bus id are passed on. The braces scope
		    			// the locals, whose names repeat those of other cases.
		    			case (byte)0x84: {
		    				Map<String, Object> data=new HashMap<String, Object>();
	        				int busidLength=0;
	        				busidLength+=(receiveData[12]&0xFF)<<0;
	        				busidLength+=(receiveData[13]&0xFF)<<(8);
	        				byte[] busidBytes=new byte[busidLength];
	        				for(i=0;i<busidLength;i++){
	        					busidBytes[i]=receiveData[14+i];
	        				}
	        				data.put("BusId",new String(busidBytes,"UTF-16LE"));
	        				int begin=14+busidLength;
	        				data.put("Status",Integer.toString(receiveData[begin++]));
	        				String year="20"+receiveData[begin++];
	        				String month;
	        				if(receiveData[begin]>=10){
	        					month=Integer.toString(receiveData[begin++]);
	        				}else{
	        					month="0"+receiveData[begin++];
	        				}
	        				String day;
	        				if(receiveData[begin]>=10){
	        					day=Integer.toString(receiveData[begin++]);
	        				}else{
	        					day="0"+receiveData[begin++];
	        				}
	        				String hour;
	        				if(receiveData[begin]>=10){
	        					hour=Integer.toString(receiveData[begin++]);
	        				}else{
	        					hour="0"+receiveData[begin++];
	        				}
	        				String minute;
	        				if(receiveData[begin]>=10){
	        					minute=Integer.toString(receiveData[begin++]);
	        				}else{
	        					minute="0"+receiveData[begin++];
	        				}
	        				String second;
	        				if(receiveData[begin]>=10){
	        					second=Integer.toString(receiveData[begin++]);
	        				}else{
	        					second="0"+receiveData[begin++];
	        				}
	        				data.put("Time",year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
	        				byte statusBits=receiveData[begin++];
	        				byte[] statusBitsArray=new byte[8];
	        				for(i=0;i<8;i++){
	        					statusBitsArray[i]=(byte) (statusBits&0x01);
	        					statusBits=(byte) (statusBits>>1);
	        				}
	        				data.put("StatusBits", statusBitsArray);
	        				byte lineBits=receiveData[begin++];
	        				byte[] lineBitsArray=new byte[8];
	        				for(i=0;i<8;i++){
	        					lineBitsArray[i]=(byte) (lineBits&0x01);
	        					lineBits=(byte) (lineBits>>1);
	        				}
	        				data.put("LinesBits", lineBitsArray);
	                		byte[] longitudeBytes=new byte[4];
	                		longitudeBytes[0]=receiveData[begin++];
	                		longitudeBytes[1]=receiveData[begin++];
	                		longitudeBytes[2]=receiveData[begin++];
	                		longitudeBytes[3]=receiveData[begin++];
	        				lon=GeoUtils.decodeCoordinate(longitudeBytes);
	        				data.put("Lon",lon);
	        				
	                		byte[] latitudeBytes = new byte[4];
	                		latitudeBytes[0]=receiveData[begin++];
	                		latitudeBytes[1]=receiveData[begin++];
	                		latitudeBytes[2]=receiveData[begin++];
	                		latitudeBytes[3]=receiveData[begin++];
	                		lat=GeoUtils.decodeCoordinate(latitudeBytes);
	                		data.put("Lat",lat);
	                		data.put("Speed",(receiveData[begin++]&0xFF)*2);
	                		data.put("Angle",(receiveData[begin++]&0xFF)*2);
	                		data.put("Oil", (int) receiveData[begin++]);
	                		data.put("GCount",(int)receiveData[begin++]);
	                		data.put("GJD", (int)receiveData[begin++]);
	                		data.put("GSM", (int)receiveData[begin++]);
	                		int provinceLength=0;
	                		provinceLength+=(receiveData[begin++]&0xFF)<<0;
	                		provinceLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] provinceBytes=new byte[provinceLength];
	                		for(i=0;i<provinceLength;i++){
	                			provinceBytes[i]=receiveData[begin++];
	                		}
    				    	String province=new String(provinceBytes,"UTF-16LE");
	                		int cityLength=0;
	                		cityLength+=(receiveData[begin++]&0xFF)<<0;
	                		cityLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] cityBytes=new byte[cityLength];
	                		for(i=0;i<cityLength;i++){
	                			cityBytes[i]=receiveData[begin++];
	                		}
    				    	String city=new String(cityBytes,"UTF-16LE");
	                		int townLength=0;
	                		townLength+=(receiveData[begin++]&0xFF)<<0;
	                		townLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] townBytes=new byte[townLength];
	                		for(i=0;i<townLength;i++){
	                			townBytes[i]=receiveData[begin++];
	                		}
    				    	String town=new String(townBytes,"UTF-16LE");
	                		int buildLength=0;
	                		buildLength+=(receiveData[begin++]&0xFF)<<0;
	                		buildLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] buildBytes=new byte[buildLength];
	                		for(i=0;i<buildLength;i++){
	                			buildBytes[i]=receiveData[begin++];
	                		}
    				    	String build=new String(buildBytes,"UTF-16LE");
	                		int districtLength=0;
	                		districtLength+=(receiveData[begin++]&0xFF)<<0;
	                		districtLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] districtBytes=new byte[districtLength];
	                		for(i=0;i<districtLength;i++){
	                			districtBytes[i]=receiveData[begin++];
	                		}
    				    	String district=new String(districtBytes,"UTF-16LE");
    				    	data.put("Address",province+city+town+build+district);
	        				// After the address come the alarm id as a signed byte and two
	        				// length-prefixed UTF-16LE strings, the current value and the previous
	        				// value.
	        				data.put("AlarmId",(int)receiveData[begin++]);
	        				int alarmValLength=0;
	        				alarmValLength+=(receiveData[begin++]&0xFF)<<0;
	        				alarmValLength+=(receiveData[begin++]&0xFF)<<8;
	        				byte[] alarmValBytes=new byte[alarmValLength];
	        				for(i=0;i<alarmValLength;i++){
	        					alarmValBytes[i]=receiveData[begin++];
	        				}
	        				data.put("AlarmVal", new String(alarmValBytes,"UTF-16LE"));
	                		int alarmPreValLength=0;
	                		alarmPreValLength+=(receiveData[begin++]&0xFF)<<0;
	                		alarmPreValLength+=(receiveData[begin++]&0xFF)<<8;
	                		byte[] alarmPreValBytes=new byte[alarmPreValLength];
	                		for(i=0;i<alarmPreValLength;i++){
	                			alarmPreValBytes[i]=receiveData[begin++];
	                		}
    				    	data.put("AlarmPreVal",new String(alarmPreValBytes,"UTF-16LE"));
	        				Bundle b=new Bundle();
	        				b.putSerializable("Data", (Serializable)data);
	        				// Like 0x82, this type leaves sentPackets unchanged and passes the
	        				// package id to the handler.
	        				b.putInt("PackageId",packageId);
	        				message.what=5;
	        				message.setData(b);
	        				service.handler.sendMessage(message);
		    				break;
		    			}
		    			// Types 0x00 and 0x04 only log and clear their pending entry; nothing is
		    			// posted to the handler.
		    			case (byte)0x00: 
		    				Log.i("gps", "心跳包");
		    				service.sentPackets.remove(packageid);
		    				break;
		    			case (byte)0x04: 
		    				Log.i("gpsalarm", "0x04");
		    				service.sentPackets.remove(packageid);
		    				break;
		    			case (byte)0x03: 
		    				if(gpsid==service.headMark){
		    					Map<String, Object> mdata=new HashMap<String, Object>();
		    					// The bus id length here sits at bytes 13 and 14, so the payload
		    					// starts at 15, one byte later than in 0x83 and 0x84.
		    					if(receiveData[12]==1){
			        				int midBusidLength=0;
			        				midBusidLength+=(receiveData[13]&0xFF)<<0;
			        				midBusidLength+=(receiveData[14]&0xFF)<<(8);
			        				byte[] midBusidBytes=new byte[midBusidLength];
			        				for(i=0;i<midBusidLength;i++){
			        					midBusidBytes[i]=receiveData[15+i];
			        				}
			        				String midBusid=new String(midBusidBytes,"UTF-16LE");
	        						// The bus is adopted only when monitorId is still empty. A
	        						// later 0x03 reply for a different bus posts nothing, though
	        						// its pending entry is still cleared below.
	        						if(service.monitorId.equals("")){
        								service.monitorId=midBusid;
        								mdata.put("BusId",midBusid);
				        				int mbegin=15+midBusidLength;
				        				mdata.put("Status",Integer.toString(receiveData[mbegin++]));
				        				String year="20"+receiveData[mbegin++];
				        				String month;
				        				if(receiveData[mbegin]>=10){
				        					month=Integer.toString(receiveData[mbegin++]);
				        				}else{
				        					month="0"+receiveData[mbegin++];
				        				}
				        				String day;
				        				if(receiveData[mbegin]>=10){
				        					day=Integer.toString(receiveData[mbegin++]);
				        				}else{
				        					day="0"+receiveData[mbegin++];
				        				}
				        				String hour;
				        				if(receiveData[mbegin]>=10){
				        					hour=Integer.toString(receiveData[mbegin++]);
				        				}else{
				        					hour="0"+receiveData[mbegin++];
				        				}
				        				String minute;
				        				if(receiveData[mbegin]>=10){
				        					minute=Integer.toString(receiveData[mbegin++]);
				        				}else{
				        					minute="0"+receiveData[mbegin++];
				        				}
				        				String second;
				        				if(receiveData[mbegin]>=10){
				        					second=Integer.toString(receiveData[mbegin++]);
				        				}else{
				        					second="0"+receiveData[mbegin++];
				        				}
				        				mdata.put("Time",year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
				        				byte midStatusBits=receiveData[mbegin++];
				        				byte[] midStatusBitsArray=new byte[8];
				        				for(i=0;i<8;i++){
				        					midStatusBitsArray[i]=(byte) (midStatusBits&0x01);
				        					midStatusBits=(byte) (midStatusBits>>1);
				        				}
				        				mdata.put("StatusBits", midStatusBitsArray);
				        				byte midLineBits=receiveData[mbegin++];
				        				byte[] midLineBitsArray=new byte[8];
				        				for(i=0;i<8;i++){
				        					midLineBitsArray[i]=(byte) (midLineBits&0x01);
				        					midLineBits=(byte) (midLineBits>>1);
				        				}
				        				mdata.put("LinesBits", midLineBitsArray);
				                		byte[] midLongitudeBytes=new byte[4];
				                		midLongitudeBytes[0]=receiveData[mbegin++];
				                		midLongitudeBytes[1]=receiveData[mbegin++];
				                		midLongitudeBytes[2]=receiveData[mbegin++];
				                		midLongitudeBytes[3]=receiveData[mbegin++];
				                		double midLon=GeoUtils.decodeCoordinate(midLongitudeBytes);
				        				mdata.put("Lon",midLon);
				        				
				                		byte[] midLatitudeBytes = new byte[4];
				                		midLatitudeBytes[0]=receiveData[mbegin++];
				                		midLatitudeBytes[1]=receiveData[mbegin++];
				                		midLatitudeBytes[2]=receiveData[mbegin++];
				                		midLatitudeBytes[3]=receiveData[mbegin++];
				                		double midLat = GeoUtils.decodeCoordinate(midLatitudeBytes);
				                		mdata.put("Lat",midLat);
				                		mdata.put("Speed",(receiveData[mbegin++]&0xFF)*2);
				                		mdata.put("Angle",(receiveData[mbegin++]&0xFF)*2);
				                		mdata.put("Oil",(int)receiveData[mbegin++]);
				                		mdata.put("GCount",(int)receiveData[mbegin++]);
				                		mdata.put("GJD",(int)receiveData[mbegin++]);
				                		mdata.put("GSM",(int)receiveData[mbegin++]);

				                		// midBusidLength is reused as the byte count for each of
				                		// the five address strings, and it is reset to 0 before
				                		// each new count is added up.
				                		midBusidLength=0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<8;
				                		byte[] provinceBytes=new byte[midBusidLength];
				                		for(i=0;i<midBusidLength;i++){
				                			provinceBytes[i]=receiveData[mbegin++];
				                		}
        								String province=new String(provinceBytes,"UTF-16LE");
				                		midBusidLength=0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<8;
				                		byte[] cityBytes=new byte[midBusidLength];
				                		for(i=0;i<midBusidLength;i++){
				                			cityBytes[i]=receiveData[mbegin++];
				                		}
        								String city=new String(cityBytes,"UTF-16LE");
				                		midBusidLength=0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<8;
				                		byte[] townBytes=new byte[midBusidLength];
				                		for(i=0;i<midBusidLength;i++){
				                			townBytes[i]=receiveData[mbegin++];
				                		}
        								String town=new String(townBytes,"UTF-16LE");
				                		midBusidLength=0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<8;
				                		byte[] addrBytes=new byte[midBusidLength];
				                		for(i=0;i<midBusidLength;i++){
				                			addrBytes[i]=receiveData[mbegin++];
				                		}
        								String addr=new String(addrBytes,"UTF-16LE");
				                		midBusidLength=0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<0;
				                		midBusidLength+=(receiveData[mbegin++]&0xFF)<<8;
				                		byte[] districtBytes=new byte[midBusidLength];
				                		for(i=0;i<midBusidLength;i++){
				                			districtBytes[i]=receiveData[mbegin++];
				                		}
        								String district=new String(districtBytes,"UTF-16LE");
										mdata.put("Address",province+city+town+addr+district);
										Log.i("location",province+city+town+addr+district);
										// Uses the same selection rule as type 0x83 but applies it
										// to this packet's own coordinates. The address cache
										// fields are shared with 0x83, so a lookup here affects
										// the next 0x83 packet.
										if(receiveData[mbegin]==100 || receiveData[mbegin+1]==127){
			                				String[] coordinates=GeoUtils.convertCoordinates(midLon,midLat);
			                				String gaddr=GeoUtils.getAddress(Double.parseDouble(coordinates[0]),Double.parseDouble(coordinates[1]));
			                				mdata.put("GLon",coordinates[0]);
			                				mdata.put("GLat",coordinates[1]);
			                				mdata.put("GAddress", gaddr);
			                			}else{
					                		byte[] glonBytes=new byte[4];
					                		glonBytes[0]=receiveData[mbegin++];
					                		glonBytes[1]=receiveData[mbegin++];
					                		glonBytes[2]=receiveData[mbegin++];
					                		glonBytes[3]=receiveData[mbegin++];
					                		double glon=GeoUtils.decodeCoordinate(glonBytes);
					            		
					                		byte[] glatBytes = new byte[4];
											glatBytes[0]=receiveData[mbegin++];
											glatBytes[1]=receiveData[mbegin++];
											glatBytes[2]=receiveData[mbegin++];
											glatBytes[3]=receiveData[mbegin++];
											double glat=GeoUtils.decodeCoordinate(glatBytes);
											if (glon==midLon && glat==midLat) {
						            			String[] coordinates=GeoUtils.convertCoordinates(midLon,midLat);
						            			mdata.put("GLon",coordinates[0]);
						                		mdata.put("GLat",coordinates[1]);
						                		glon=Double.parseDouble(coordinates[0]);
						                		glat=Double.parseDouble(coordinates[1]);
											}else{
												mdata.put("GLon",glon);
						                		mdata.put("GLat",glat);
											}
											if(service.lastLon==glon && service.lastLat==glat && !service.lastAddress.equals("")){
					        					mdata.put("GAddress", service.lastAddress);
					        				}else{
					        					String address;
					        					if(service.addressCounter%5==0){
					        						address=GeoUtils.getAddress(glon,glat);
					        						service.lastLon=glon;
						        					service.lastLat=glat;
						        					service.lastAddress=address;
						        					mdata.put("GAddress", address);
					        					}else{
					        						mdata.put("GAddress", service.lastAddress);
					        					}
					        					service.addressCounter++;
					        					if(service.addressCounter>99999999){
					        						service.addressCounter=0;
					        					}
					        				}
			                			}
					    				Bundle mb=new Bundle();
						        		mb.putSerializable("Data", (Serializable)mdata);
						        		mb.putString("BusId", midBusid);
						        		mb.putBoolean("newBus", true);
						        		message.what=4;
						        		message.setData(mb);
						        		service.handler.sendMessage(message);
	        						}
		    					}
			        			// Runs for every 0x03 from headMark, including those whose flag is
			        			// not 1 or whose bus was not adopted.
			        			service.sentPackets.remove(packageid);
		    				}
       						break;
		    			case (byte)0x05: 
		    				// A zero result byte leaves the entry pending and posts nothing. A
		    				// nonzero byte is passed on as "result", with what=7 here and what=10
		    				// for 0x06.
		    				if(receiveData[12]!=0){
		    					service.sentPackets.remove(packageid);
			    				message.what=7;
				        		Bundle fb=new Bundle();
				        		fb.putByte("result",receiveData[12]);
				    			message.setData(fb);
				    			service.handler.sendMessage(message);
					        }
		    			break;
		    			case (byte)0x06: 
		    				if(receiveData[12]!=0){
		    					service.sentPackets.remove(packageid);
			    				message.what=10;
				        		Bundle cb=new Bundle();
				        		cb.putByte("result",receiveData[12]);
				    			message.setData(cb);
				    			service.handler.sendMessage(message);
					        }
		    			break;
		    			}
		    		}
	        	} catch (IOException e) {
	        		// An I/O failure on one datagram is printed and the loop goes on.
	        		// UnsupportedEncodingException from the String constructors is an IOException
	        		// and ends up here too.
	        		e.printStackTrace();
	        	} catch (ArrayIndexOutOfBoundsException e) {
	        		// Catches length fields that point past the 512-byte buffer, dropping just
	        		// that datagram.
	        		Log.w("gps_proto", "malformed packet dropped", e);
	        	}
			}
        } catch(Exception e){
            // Any other exception, such as one from GeoUtils or Double.parseDouble, leaves the
            // inner catches, ends the loop and returns from run.
            e.printStackTrace();
        }
	}
}
