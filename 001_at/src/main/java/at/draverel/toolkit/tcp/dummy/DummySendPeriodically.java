/*
 * Runnable loop that keeps sending a fixed 20-byte block over a channel until it is stopped.
 * setTcpChannel must be called before run starts. close can be called from another thread and ends
 * the loop after the current pass.
 */
package at.draverel.toolkit.tcp.dummy;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class DummySendPeriodically implements Runnable {
	
	private AtomicBoolean execute = new AtomicBoolean(true);
	
	private TCPCommunicationChannel tcpChannel;
	
	private final DummyParameters params;
	
	public DummySendPeriodically(DummyParameters params) {
		this.params = params;
	}
	
	public void setTcpChannel(TCPCommunicationChannel newTcpChannel){
		this.tcpChannel = newTcpChannel;
	}
	
	public void run(){
		byte[] dataArray = new byte[20];
		Arrays.fill(dataArray, (byte)127);
		
		long startTime = System.currentTimeMillis();
		
		while(execute.get()){
			try {
				Thread.sleep(params.getSendIntervalMillis());
			} catch (InterruptedException e) {
				// ignored.
			}
			// Each pass sends after its sleep, even if the sleep was interrupted.
			tcpChannel.getSource().submit(dataArray, dataArray.length);
			
			// A negative close-after, such as the default -1 (which gives -1000 ms), never closes;
			// 3 seconds gives 3000 ms.
			if (params.getCloseAfterSecondsInMillis()>=0L && System.currentTimeMillis()-startTime>=params.getCloseAfterSecondsInMillis()){
				tcpChannel.getSource().submitClose();
				execute.set(false);
			}
		}
	}
	
	public void close(){
		execute.set(false);
	}
	

}
