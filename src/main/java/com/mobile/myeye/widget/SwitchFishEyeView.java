/*
 * Overlay of fisheye view controls that drives a FishEyePlayerBase. The second constructor
 * inflates the layout and finds the 360 panel (mount choice and display modes under leftControls)
 * and the 180 panel. It registers this view as the listener for each icon and check button.
 * Opening a panel clears its check buttons and re-checks the ones matching the player's current
 * video mode and window state. Tapping a mode button clears its group and sends a shape code to
 * the player. setFishShow reads stored per-device, per-channel flags to decide which panels are
 * shown.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import app.fisheye.player.FishEyePlayerBase;
import app.util.PreferenceStore;

public class SwitchFishEyeView extends LinearLayout implements ButtonCheck.OnCheckListener, View.OnClickListener {

	public ButtonCheck fish180Ball;
	public ImageView fish180CloseIcon;
	public LinearLayout fish180Controls;
	public ImageView fish180OpenIcon;
	public LinearLayout fish180Layout;
	public ButtonCheck fish180Rectangle;
	public ButtonCheck fish180Cylinder;
	public ButtonCheck fish180FourR;
	public ButtonCheck fish180ThreeR;
	public ImageView fishInstallCloseIcon;
	public ImageView fishInstallIcon;
	public RelativeLayout fishSwitch;
	public ButtonCheck installLeft;
	public ButtonCheck installTop;
	
	public LinearLayout leftControls;
	
	public ButtonCheck modeBall;
	public ButtonCheck modeBowl;
	public ButtonCheck modeCylinder;
	public ButtonCheck modeFourR;
	public ButtonCheck modeHat;
	public ButtonCheck modeRectangle;
	public ButtonCheck modeTwoR;
	
	public View rootView;
	public Context context;
	
	public FishEyePlayerBase player;

	public SwitchFishEyeView(Context context) {
		// Passes null as the player, so setCurrentPlayer must supply one before any panel is
		// opened or button pressed, since those paths call the player.
		this(context, null);
	}
	
	/**
	 * Sets all five 180 buttons to one state; callers pass 0 to clear the group before checking a
	 * single button.
	 */
	public void setFish180Values(int state)
	{		
		fish180Ball.setBtnValue(state);
		fish180Rectangle.setBtnValue(state);
		fish180Cylinder.setBtnValue(state);
		fish180FourR.setBtnValue(state);
		fish180ThreeR.setBtnValue(state);
	}
	
	public void setFishInstallValues(int state)
	{
		installLeft.setBtnValue(state);
		installTop.setBtnValue(state);
	}
	
	/**
	 * Clears or sets all seven 360 mode buttons together; the two install buttons form a separate
	 * group.
	 */
	public void setFishModeValues(int state)
	{
		modeBall.setBtnValue(state);
		modeRectangle.setBtnValue(state);
		modeHat.setBtnValue(state);
		modeBowl.setBtnValue(state);
		modeCylinder.setBtnValue(state);
		modeFourR.setBtnValue(state);
		modeTwoR.setBtnValue(state);
	}
	
	/**
	 * Hides the 180 panel, its control strip and its open icon. show180 brings back only the strip
	 * and the icon, leaving the panel closed.
	 */
	public void hideFish180()
	{
		fish180Layout.setVisibility(View.GONE);
		fish180Controls.setVisibility(View.GONE);
		fish180OpenIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the whole 360 control set, including the wall-close control looked up by id in
	 * rootView.
	 */
	public void hideFishControls()
	{
		leftControls.setVisibility(View.GONE);
		fishInstallIcon.setVisibility(View.GONE);
		fishInstallCloseIcon.setVisibility(View.GONE);
		rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.GONE);
		fishSwitch.setVisibility(View.GONE);
	}
	
	public FishEyePlayerBase getPlayer()
	{
		return player;
	}
	
	public void show180()
	{
		setFish180Visible();
	}
	
	public void showFish()
	{
		setFishVisible();
	}
	
	/**
	 * Closes whichever panel is open and puts its open icon back. fishSwitch goes INVISIBLE, as
	 * elsewhere in this class, while the 180 panel goes GONE.
	 */
	public void collapseFishPanels()
	{
		if (fishSwitch.getVisibility() == View.VISIBLE) {
            fishSwitch.setVisibility(View.INVISIBLE);
            fishInstallCloseIcon.setVisibility(View.GONE);
            fishInstallIcon.setVisibility(View.VISIBLE);
        }		
        
		if (fish180Layout.getVisibility() == View.VISIBLE) {
            fish180Layout.setVisibility(View.GONE);
            fish180OpenIcon.setVisibility(View.VISIBLE);
        }		
	}
	
	@Override
	public void onClick(View view)
	{
		// The install icon opens the 360 panel and syncs both groups with the player: each group
		// is cleared, then setFishModeSel and setFishInstallSel check the buttons for the player's
		// video mode and window state. The 180 open icon does the same for the 180 group only. The
		// close icons just swap visibility.
		switch (view.getId()) {
		case R.id.fish_install:
	            fishInstallIcon.setVisibility(View.GONE);
	            fishInstallCloseIcon.setVisibility(View.VISIBLE);
	            fishSwitch.setVisibility(View.VISIBLE);
	            setFishModeValues(0);
	            setFishModeSel(player.getVideoMode());
	            setFishInstallValues(0);
	            setFishInstallSel(player.getWindowState());
	        break;
		case R.id.fish_install_close:
		            fishInstallIcon.setVisibility(View.VISIBLE);
		            fishInstallCloseIcon.setVisibility(View.GONE);
		            fishSwitch.setVisibility(View.INVISIBLE);
		        break;
		case R.id.fish180_open:
            fish180Layout.setVisibility(View.VISIBLE);
            fish180OpenIcon.setVisibility(View.GONE);
            setFish180Values(0);
            setFish180ModeSel(player.getVideoMode());
		break;
		case R.id.fish180_close:
	             fish180Layout.setVisibility(View.GONE);
	             fish180OpenIcon.setVisibility(View.VISIBLE);
	         break;
		default:
			break;
		}
	}

	@Override
	public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        // Rid holds the code sent to the player, or stays -1 when the id is not one of these
        // buttons. Only that -1 case returns false.
        int id = view.getId();
        int Rid = -1;
        switch(id)
        {
    	// A mount change sends 1 for left or 0 for top, resets the shape to 0 and checks the ball
    	// button. The wall-close control is shown only for top mount, matching setFishInstallSel.
    	case R.id.fish_install_left:
    		Rid = 1;
    		setFishInstallValues(0);
    		setFishModeValues(0);
    		rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.GONE);
    		player.setCameraMount(Rid);
    		player.setShape(0);
    		modeBall.setBtnValue(1);
    		break;
    	case R.id.fish_install_top:
    		Rid = 0;
    		setFishInstallValues(0);
    		setFishModeValues(0);
    		rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.VISIBLE);
    		player.setCameraMount(Rid);
    		player.setShape(0);
    		modeBall.setBtnValue(1);
    		break;
    	// Each mode button clears its group and sends its shape code. The codes match
    	// setFishModeSel, so reopening the panel checks the same button; for example, hat sends 1,
    	// and code 1 checks modeHat.
    	case R.id.fish_mode_ball:
    		Rid = 0;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_rectangle:
    		Rid = 5;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_hat:
    		Rid = 1;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_bowl:
    		Rid = 2;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_cylinder:
    		Rid = 3;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_4r:
    		Rid = 7;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish_mode_2r:
    		Rid = 6;
    		setFishModeValues(0);
    		player.setShape(Rid);
    		break;
    	// The 180 group shares codes 0, 5, 3 and 7 with the 360 group and adds 10;
    	// setFish180ModeSel reads them back the same way.
    	case R.id.fish180_ball:
    		Rid = 0;
    		setFish180Values(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish180_rectangle:
    		Rid = 5;
    		setFish180Values(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish180_cylinder:
    		Rid = 3;
    		setFish180Values(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish180_4r:
    		Rid = 7;
    		setFish180Values(0);
    		player.setShape(Rid);
    		break;
    	case R.id.fish180_3r:
    		Rid = 10;
    		setFish180Values(0);
    		player.setShape(Rid);
    		break;   	
    	default:
    		Rid = -1;
        }
        if (Rid != -1)
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}
	
   public void setCurrentPlayer(FishEyePlayerBase curChannel) {
       this.player = curChannel;
      
   }
   /**
    * Checks the 180 button for a player video mode. Codes without a 180 button, such as 1, check
    * nothing, so callers clear the group first.
    */
   public void setFish180ModeSel(int state) {
       switch(state)
       {
       case 0:
    	   fish180Ball.setBtnValue(1);
    	   break;
       case 5:
    	   fish180Rectangle.setBtnValue(1);
    	   break;
       case 3:
    	   fish180Cylinder.setBtnValue(1);
    	   break;
       case 7:
    	   fish180FourR.setBtnValue(1);
    	   break;
       case 10:
    	   fish180ThreeR.setBtnValue(1);
    	   break;
       }
   }
   
   /**
    * Shows the 180 control strip and open icon with the panel itself closed.
    */
   public void setFish180Visible() {
      fish180Layout.setVisibility(View.GONE);
      fish180Controls.setVisibility(View.VISIBLE);
      fish180OpenIcon.setVisibility(View.VISIBLE);
   }
   
   /**
    * 0 = top and 1 = left, the same codes sent to setCameraMount. Any other value checks nothing
    * and leaves the wall-close control as it was.
    */
   public void setFishInstallSel(int state) {
      switch(state)
      {
      case 0:
    	  installTop.setBtnValue(1);
    	  rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.VISIBLE);
    	  break;
      case 1:
    	  installLeft.setBtnValue(1);
    	  rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.GONE);
    	  break;
      }
   }

   /**
    * Maps the player's video mode to a 360 button. Any code outside 0, 1, 2, 3, 5, 6 and 7 leaves
    * every button as it was, so callers clear the group first.
    */
   public void setFishModeSel(int state) {
	   switch(state)
	   {
	   case 0:
		   modeBall.setBtnValue(1);
		   break;
	   case 1:
		   modeHat.setBtnValue(1);
		   break;
	   case 2:
		   modeBowl.setBtnValue(1);
		   break;
	   case 3:
		   modeCylinder.setBtnValue(1);
		   break;
	   case 7:
		   modeFourR.setBtnValue(1);
		   break;
	   case 5:
		   modeRectangle.setBtnValue(1);
		   break;
	   case 6:
		   modeTwoR.setBtnValue(1);
		   break;
	   }
   }
   
   /**
    * Reads two preference flags keyed by the prefix, devId and channelId joined as text; for
    * example, device D on channel 2 reads is_fish_sw_360D2. Each flag defaults to false, which
    * hides its controls.
    */
   public void setFishShow(String devId,int channelId)
   {
		boolean showFish = PreferenceStore.getInstance(context).getBoolean("is_fish_sw_360" + devId + channelId, false);
		boolean showFish180 = PreferenceStore.getInstance(context).getBoolean("is_fish_sw_180" + devId + channelId, false);
		if(showFish)
		{
			showFish();
		}
		else
		{
			hideFishControls();
		}
		if(showFish180)
		{
			show180();
		}
		else
		{
			hideFish180();
		}
   }
   
   /**
    * Shows the 360 strip with the install icon ready to open. The switch panel is INVISIBLE, so it
    * keeps its layout space until opened.
    */
   public void setFishVisible() {
     leftControls.setVisibility(View.VISIBLE);
     fishInstallIcon.setVisibility(View.VISIBLE);
     fishInstallCloseIcon.setVisibility(View.GONE);
     rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(View.VISIBLE);
     fishSwitch.setVisibility(View.INVISIBLE);
   } 
   
   public SwitchFishEyeView(Context constext,FishEyePlayerBase curChannel) {
		super(constext);
		this.player = curChannel;
		context = constext;
		
	   	// Inflated with no parent, then added as this layout's child at the end of the
	   	// constructor.
	   	rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switchfisheye, null);	  
	   	fish180Controls = ((LinearLayout)rootView.findViewById(R.id.fish_controls180));
	   	fish180Layout = (LinearLayout)rootView.findViewById(R.id.fish180_ll);
	   	fish180OpenIcon = (ImageView)rootView.findViewById(R.id.fish180_open);
	   	fish180CloseIcon = (ImageView)rootView.findViewById(R.id.fish180_close);
	   	fish180Ball = (ButtonCheck)rootView.findViewById(R.id.fish180_ball);
	   	fish180Rectangle = (ButtonCheck)rootView.findViewById(R.id.fish180_rectangle);
	   	fish180Cylinder = (ButtonCheck)rootView.findViewById(R.id.fish180_cylinder);
	   	fish180FourR = (ButtonCheck)rootView.findViewById(R.id.fish180_4r);
	   	fish180ThreeR = (ButtonCheck)rootView.findViewById(R.id.fish180_3r);
	   	fish180OpenIcon.setOnClickListener(this);
	   	fish180CloseIcon.setOnClickListener(this);
	   	fish180Ball.setOnButtonClick(this);
	   	fish180Rectangle.setOnButtonClick(this);
	   	fish180Cylinder.setOnButtonClick(this);
	   	fish180FourR.setOnButtonClick(this);
	   	fish180ThreeR.setOnButtonClick(this);
	   	
	   	leftControls = ((LinearLayout)rootView.findViewById(R.id.fish_controls_left));
	   	// The 360 controls are looked up inside leftControls, while the 180 controls are looked up
	   	// in rootView.
	   	fishSwitch = ((RelativeLayout)leftControls.findViewById(R.id.fish_switch));
	   	fishInstallIcon = ((ImageView)leftControls.findViewById(R.id.fish_install));
	   	fishInstallCloseIcon = ((ImageView)leftControls.findViewById(R.id.fish_install_close));
	   	installLeft = ((ButtonCheck)leftControls.findViewById(R.id.fish_install_left));
	   	installTop = ((ButtonCheck)leftControls.findViewById(R.id.fish_install_top));
	   	modeBall = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_ball));
	   	modeRectangle = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_rectangle));
	   	modeHat = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_hat));
	   	modeBowl = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_bowl));
	   	modeCylinder = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_cylinder));
	   	modeFourR = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_4r));
	   	modeTwoR = ((ButtonCheck)leftControls.findViewById(R.id.fish_mode_2r));
	   	fishInstallIcon.setOnClickListener(this);
	   	fishInstallCloseIcon.setOnClickListener(this);
	   	installLeft.setOnButtonClick(this);
	   	installTop.setOnButtonClick(this);
	   	modeBall.setOnButtonClick(this);
	   	modeRectangle.setOnButtonClick(this);
	   	modeHat.setOnButtonClick(this);
	   	modeBowl.setOnButtonClick(this);
	   	modeCylinder.setOnButtonClick(this);
	   	modeFourR.setOnButtonClick(this);
	   	modeTwoR.setOnButtonClick(this);
	   	
	   	addView(rootView);
	}
}
