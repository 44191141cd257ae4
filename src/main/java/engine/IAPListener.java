/*
 * Receives the mm.purchasesdk billing callbacks and turns their results into game effects. A
 * billing result is matched against the static GameActivity.buyIndex, which must be set before the
 * purchase starts, to pick the reward to grant through game_2 or dcm. Several items then post
 * what=1000 to GameActivity.myHandler, and a few failed items post 1001 to 1003 carrying
 * GameActivity.markNum. The billing, query and unsubscribe callbacks each dismiss the GameActivity
 * progress dialog. Billing also resets buyIndex and markNum to 0, and init results go to the
 * IAPHandler as message 10000.
 */
package engine;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import common.F;

import gui.ErrorMessage;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    private IAPHandler iapHandler;
    private GameActivity context;

    /**
     * The cast means any Context that is not a GameActivity throws ClassCastException when the
     * listener is built.
     */
    public IAPListener(Context context, IAPHandler iapHandler) {
        this.context = (GameActivity)context;
        this.iapHandler = iapHandler;
    }

    /**
     * The four apply and download hooks that OnPurchaseListener requires do nothing here.
     */
    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }


    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }
	@SuppressWarnings("unchecked")
	@Override
	public void onBillingFinish(String code, HashMap arg1) {
        Log.d(TAG, "billing finish, status code = " + code);
        // result collects a status line that is only printed to standard output at the end of the
        // method.
        String result = "\u8ba2\u8d2d\u7ed3\u679c\uff1a";
        iapHandler.obtainMessage(10001);
        // these status codes mean the order went through
        if (code.equals("1030000") || code.equals("1020000") || code.equals("1090003")) {
            result = result + "\u8ba2\u8d2d\u6210\u529f";
            


            // Rewards need a non-null detail map; a success code with a null map grants nothing
            // but still goes through the reset at the end.
            if(arg1!=null){
           
            	  // Set by items 5 to 13 so the mall UI refresh message is sent; the diamond packs
            	  // 1 to 4 leave it false.
            	  boolean isUpDateMallUI=false;
            	  // Items 1 to 4 add diamonds: 70, 80, 230 and 600. Item 1 also calls
            	  // setOnlyOneBuy(1).
            	  if(GameActivity.buyIndex == 1){
            		  GameActivity.game_2.addDiamonds(70);
            		  GameActivity.game_2.setOnlyOneBuy(1);
            		  ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f9770\u94bb\u77f3");
                  }
            	  else if(GameActivity.buyIndex == 2){
            		  	GameActivity.game_2.addDiamonds(80);
            		  	ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f9780\u94bb\u77f3");
                  }
            	  else if(GameActivity.buyIndex == 3){
            		  	GameActivity.game_2.addDiamonds(230);
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97230\u94bb\u77f3");
                  }
            	  else if(GameActivity.buyIndex == 4){
                      	GameActivity.game_2.addDiamonds(600);
                      	ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97600\u94bb\u77f3");
                  }
            	  else if(GameActivity.buyIndex == 5){
                      	// Items 5 to 9 write VIP state properties in dcm, mostly the value 99;
                      	// item 8 writes viplv3 as 50. Items 7 and 8 also call addGameRes and
                      	// addGameRes2.
                      	GameActivity.dcm.setGameStateProperty("viplv1", 99);
                      	isUpDateMallUI=true;
                      	ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u4e13\u4eabVIP\u7279\u6743\uff01");
                  }
            	  else if(GameActivity.buyIndex == 6){
            		    GameActivity.dcm.setGameStateProperty("viplv2", 99);
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u81f3\u5c0aVIP\u7279\u6743\uff01");
                  }
            	  else if(GameActivity.buyIndex == 7){
            		    GameActivity.dcm.setGameStateProperty("viplv3", 99);
            		    GameActivity.game_2.addGameRes();
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u9996\u6b21\u8d2d\u4e70\u5c06\u83b7\u5f97\u6240\u6709\u8d44\u6e90\u4e0a\u9650\u6c38\u4e45\u589e\u52a03000\u70b9");
                  }
            	  else if(GameActivity.buyIndex == 8){
            		    GameActivity.dcm.setGameStateProperty("viplv3", 50);
            		    GameActivity.game_2.addGameRes2();
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u9996\u6b21\u8d2d\u4e70\u5c06\u83b7\u5f97\u6240\u6709\u8d44\u6e90\u4e0a\u9650\u6c38\u4e45\u589e\u52a01000\u70b9");
                  }
            	  else if(GameActivity.buyIndex == 9){
                  		GameActivity.dcm.setGameStateProperty("viplv1", 99);
                  		GameActivity.dcm.setGameStateProperty("buyvipnet", 99);
                  		isUpDateMallUI=true;
                  		ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u81f3\u5c0aVIP\u7279\u6743\uff01");
                  }
            	  else if(GameActivity.buyIndex == 10){
            		    // Items 10 to 13 each add 2000 points to resource type 1 to 4 through
            		    // addGameRes(type, amount).
            		    GameActivity.game_2.addGameRes(1, 2000);
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6c7d\u6cb92000\u70b9");
            	  }
            	  else if(GameActivity.buyIndex == 11){
            		    GameActivity.game_2.addGameRes(2, 2000);
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u5c45\u6c112000\u70b9");
            	  }
            	  else if(GameActivity.buyIndex == 12){
            		    GameActivity.game_2.addGameRes(3, 2000);
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6e38\u5ba22000\u70b9");
            	  }
            	  else if(GameActivity.buyIndex == 13){
            		    GameActivity.game_2.addGameRes(4, 2000);
            		    isUpDateMallUI=true;
            		    ErrorMessage.show("\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u8d27\u72692000\u70b9");
            	  }
            	   // What message 1000 does is decided by myHandler; this listener only posts it.
            	   if(isUpDateMallUI){
                       Message msg=Message.obtain();
         			  msg.what=1000;
         			  GameActivity.myHandler.sendMessage(msg);
                       
                   }
                }
            
            
        } else {
        	// Purchase.getReason turns the failing status code into text for the printed line.
        	result = result + Purchase.getReason(code);
        	// F.toInt falls back to 0, so a missing viplv1 property counts as not 99 and message
        	// 1001 is still sent. Once viplv1 is 99, a failed item 6 sends nothing.
        	if(GameActivity.buyIndex == 6&&F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null),0)!=99){
            	  
                      Message msg=Message.obtain();
           			  msg.what=1001;
           			
           			   // markNum travels to the handler in arg1; it is read here before the reset
           			   // below clears it.
           			   msg.arg1=GameActivity.markNum;
           			  GameActivity.myHandler.sendMessage(msg);
                   
          }else if(GameActivity.buyIndex == 4){
        	  Message msg=Message.obtain();
       			  msg.what=1002;
       			
       			   msg.arg1=GameActivity.markNum;
       			  GameActivity.myHandler.sendMessage(msg);
               
        	  
          }else if(GameActivity.buyIndex == 2){
        	  Message msg=Message.obtain();
       			  msg.what=1003;
       			
       			   msg.arg1=GameActivity.markNum;
       			  GameActivity.myHandler.sendMessage(msg);
        	  
          }
        }
        // These steps run on success and failure alike. With buyIndex back at 0, a later callback
        // matches none of the item branches until the next purchase sets it again.
        context.dismissProgressDialog();
        GameActivity.buyIndex = 0;
        GameActivity.markNum = 0;
        System.out.println(result);
    }




	@Override
	public void onQueryFinish(String code, HashMap arg1) {
        // Status 1050000 selects the success text, and any other code is described through
        // Purchase.getReason.
        Log.d(TAG, "license finish, status code = " + code);
        String result = "";
        iapHandler.obtainMessage(10002);
        if (code.equals("1050000")) {
            result = "\u67e5\u8be2\u6210\u529f,\u8be5\u5546\u54c1\u5df2\u8d2d\u4e70";
        } else {
            result = "\u67e5\u8be2\u7ed3\u679c\uff1a" + Purchase.getReason(code);
        }
        // On that same status, each of LeftDay, OrderId and Paycode is appended only when arg1
        // holds a value that is not blank after trimming.
        if("1050000".compareTo(code) == 0) {
            String leftday = (String) arg1.get("LeftDay");
            if(null != leftday && 0 != leftday.trim().length()) {
                result = result + "," + "剩余时间" + " ： " + leftday;
            }

            String orderID = (String) arg1.get("OrderId");
            if(null != orderID  && 0 != orderID.trim().length()) {
                result = result + "," + "OrderID" + " ： " + orderID;
            }

            String paycode = (String) arg1.get("Paycode");
            if(null != paycode  && 0 != paycode.trim().length()) {
                result = result + "," + "Paycode" + ":" + paycode;
            }

        }
        System.out.println(result);
        context.dismissProgressDialog();
    }



	@Override
	public void onUnsubscribeFinish(String code) {
        // The unsubscribe outcome is printed only; nothing else in game state changes.
        String result = "退订结果：" + Purchase.getReason(code);
        System.out.println(result);
        context.dismissProgressDialog();
    }

	@Override
	public void onInitFinish(String code) {
		  Log.d(TAG, "Init finish, status code = " + code);
	        String result = "初始化结果：" + Purchase.getReason(code);
	        // The init text travels in obj, and sendToTarget delivers it on the IAPHandler's own
	        // thread.
	        Message message = iapHandler.obtainMessage(10000);
	        message.obj = result;
	        message.sendToTarget();
		
	}
}
