package valrarix.canabalt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.PurchaseManager;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

/**
 * Title activity. Waits for a touch or key press and then navigates
 * to the next menu.
 */
public class MenuTitleActivity extends BaseActivity
{
	/**
	 * PurchaseManager controls go to the profile menu; all others go to the city menu.
	 */
	private void navigateNext()
	{
		if (GameGlobals.controls instanceof PurchaseManager)
		{
			this.transitionTo(MenuOuyaProfileActivity.class);
		}
		else
		{
			this.transitionTo(MenuCityActivity.class);
		}
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_title;
	}
	
	@Override
	protected void onEnterTransition(Class transition)
	{
		// The background colour is applied once this screen has been entered.
		this.findViewById(android.R.id.content).setBackgroundResource(
			R.color.menu_city_color_bg);
	}
	
	@Override
	protected void prepareLeave(
		Class transition,
		ChainedTask chained)
	{
		// The logo fades out over 900 ms. The skyline and prompt slide by 0.5 on the last slide
		// axis over 1000 ms, with acceleration. Unlike prepareEnter, both tasks are direct
		// children of chained, not one nested under the other.
		Animation logoAnim = new AlphaAnimation(1.0f, 0.0f);
		logoAnim.setDuration(900);
		AnimationTask logoTask = new AnimationTask(View.INVISIBLE, logoAnim);
		logoTask.addView(findViewById(R.id.menu_title_logo));
		Animation skylineAnim = ViewUtils.createSlideAnimation(
			findViewById(R.id.menu_title_skyline),
			0.0f,
			0.0f,
			0.0f,
			0.5f);
		skylineAnim.setDuration(1000);
		skylineAnim.setInterpolator(new AccelerateInterpolator());
		AnimationTask skylineTask = new AnimationTask(
			View.INVISIBLE,
			skylineAnim);
		skylineTask.addView(findViewById(R.id.menu_title_skyline));
		skylineTask.addView(findViewById(R.id.menu_title_prompt));
		chained.addChild(logoTask);
		chained.addChild(skylineTask);
	}
	
	@Override
	protected void prepareEnter(
		Class transition,
		ChainedTask chained)
	{
		AnimationTask skylineTask = new AnimationTask(
			View.VISIBLE,
			R.anim.translate_down,
			this);
		skylineTask.addView(findViewById(R.id.menu_title_skyline));
		AnimationTask task = new AnimationTask(View.VISIBLE, R.anim.fade_in, this);
		task.addView(findViewById(R.id.menu_title_logo));
		task.addView(findViewById(R.id.menu_title_prompt));
		chained.addChild(skylineTask);
		// Logo and prompt fade in once the skyline has moved into place
		skylineTask.addChild(task);
   }
	
	@Override
	public void onBackPressed()
	{
		// Controls are shut down before the default back handling runs.
		GameGlobals.controls.shutdown();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On television, the prompt text is replaced with the button-press version.
		if (GameGlobals.controls.getTelevisionFlag())
		{
			((TextView)findViewById(R.id.menu_title_prompt)).setText(
				R.string.menu_title_prompt_button);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		// Only D-pad and select keys advance; any other key goes to the base class.
		if (GameGlobals.controls.isDpadKey(event)
			|| GameGlobals.controls.isSelectKey(event))
		{
			this.navigateNext();
			handled = true;
		}
		else
		{
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;
		
		// The first touch advances. Move and up events go to the base class.
		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			this.navigateNext();
			handled = true;
		}
		else
		{
			handled = super.onTouchEvent(event);
		}
		
		return handled;
	}
}
