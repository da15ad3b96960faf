/*
 * Animates a decoded GIF on a background thread. It waits until the owner's decoder is ready, then
 * stores each frame in the owner's bitmap and asks for a redraw. A single-frame image is shown
 * once and the thread stops. Multi-frame images loop until running is cleared.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Process;
import android.util.Log;

class GifDrawThread extends Thread {

    private boolean running = true;

    final GifImageElement owner;

    GifDrawThread( GifImageElement owner ) {
        super();
        this.owner = owner;
    }

    public void stopThread2() {
        running = false;

        int pid = (int)this.getId();
        Process.killProcess(pid);

        Log.i("GifImgView","stopThread(): Thread is killed! ID = "+ this.getId());
    }

    @Override
    public void run() {
        // The whole run holds this thread's own monitor. Nothing happens when the owner has no
        // decoder.
        synchronized(this){
            if( owner.gifDecoder != null ) {
                // Polls every 500 ms until the decoder reports ready. An interrupt is logged and
                // polling goes on.
                while( ! owner.gifDecoder.isReady() )
                    try{
                        this.sleep( 500 );
                    } catch(InterruptedException e){
                        Log.e("GifImgView","DrawThread.run(),InterruptedException: "+e.getMessage());
                    }
                final int totalFrameCount = owner.gifDecoder.getFrameCount();
                // With no frames, running is cleared so the frame loop below is skipped.
                if( totalFrameCount <= 0 ) {
                    running = false;
                    stopThread2();
                    Log.e("GifImgView","DrawThread.run():totalFrameCount is negative!");
                }else if( 1 == totalFrameCount ){
                    owner.bitmap = owner.gifDecoder.getFrame( 0 );
                    owner.postRedraw();
                    running = false;
                    stopThread2();
                }

                while( running ) {
                    for( int i = 0; i < totalFrameCount; i++ ) {
                        try{
                            owner.bitmap = owner.gifDecoder.getFrame(i);
                            // A null frame leaves bitmap null and posts no redraw. The loop still
                            // waits its 150 ms before the next frame.
                            if(owner.bitmap != null)
                                owner.postRedraw();
                            // Each frame stays on screen for about 150 ms, whatever delay the GIF
                            // itself specifies.
                            sleep( 150 );
                        } catch(InterruptedException e){
                            Log.e("GifImgView","DrawThread.run(),InterruptedException: "+e.getMessage());
                            break;
                        }
                    }
                }
            }
        }
    }
}
