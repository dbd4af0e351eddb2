/*
 * Chooses a PlaybackEngine for a retry attempt. Attempt n starts at the n-th entry of the exo,
 * mediaplayer, omx order and returns the first entry usable on the running Android version. The
 * provider argument is only logged.
 */
package com.dralatia.player.playback;

import android.os.Build;
import android.util.Log;

import com.dralatia.player.DralatiaPlayerService;

public final class PlayerFactory {
   private final String logTag = "PlayerGuesser";
    private final String[] exoFirstOrder = new String[]{"exo", "mediaplayer", "omx"};

   private final String[] mediaFirstOrder = new String[]{"mediaplayer", "omx", "exo"};
   private final String[] omxFirstOrder = new String[]{"mediaplayer", "omx", "exo"};
   private final String[] fallbackOrder = new String[]{"mediaplayer", "omx", "exo"};
   private final String[] defaultOrder = new String[]{"mediaplayer", "omx", "exo"};

   private DralatiaPlayerService service;

   public PlayerFactory(DralatiaPlayerService service){
      this.service = service;
   }

    public PlaybackEngine getPlayer(String provider, int attempt){
        Log.i(logTag, "GET_PLAYER provider : "+provider+" attempt : "+attempt);
        return createPlayer(attempt);
    }

    // attempt is 1-based; exo and omx are skipped below Jelly Bean
    private PlaybackEngine createPlayer(int attempt){
        // Example below Jelly Bean: attempt 1 skips exo and returns mediaplayer, while attempt 3
        // skips omx and the loop ends with null; any attempt above 3 also gives null.
        for(int i=attempt; i<=exoFirstOrder.length;i++){
            boolean jellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
            // unsupported is true when the entry must be skipped, meaning exo or omx below Jelly
            // Bean.
            boolean unsupported = exoFirstOrder[i - 1] != null
                    && (("exo".equals(exoFirstOrder[i - 1]) || "omx".equals(exoFirstOrder[i - 1]))
                    && !jellyBeanOrLater);
            if(!unsupported){
                return instanciateAudioPlayer(exoFirstOrder[i-1]);
            }
        }
        return null;
    }


   private PlaybackEngine instanciateAudioPlayer(String provider){
       Log.i(logTag, "instanciateAudioPlayer : "+provider);
       switch(provider){
           case "mediaplayer":
               return new AndroidMediaPlayer(service);

           case "omx":
               return new OmxPlayerEngine(service);

           case "exo":
               return new ExoPlayerEngine(service);

           // Any other name falls back to the platform MediaPlayer.
           default:
               return new AndroidMediaPlayer(service);

       }
   }
}
