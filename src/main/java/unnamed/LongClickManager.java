package unnamed;

import android.view.View;

public class LongClickManager implements View.OnLongClickListener {

	private LongClickListener listener=null;
	/**
	 * One shared instance, created on first call. Only one listener is active at a time;
	 * setListener replaces the previous one.
	 */
	private static LongClickManager instance;
	
	private LongClickManager(){}
	
	public static LongClickManager getInstance(){
	
		if(instance==null)
			instance=new LongClickManager();
		
		return instance;
	}
	
	public interface LongClickListener{
		boolean handleLongClick(View v);
	}
	
	public void setListener(LongClickListener listener){
	
		this.listener=listener;
	}
	
	/**
	 * Clears only the given listener, so a screen torn down after another one resumed leaves
	 * that screen's listener in place.
	 */
	public void clearListener(LongClickListener listener){
	
		if(this.listener==listener)
			this.listener=null;
		
	}
	
	@Override
	public boolean onLongClick(View view){

		if(listener!=null){
			return listener.handleLongClick(view);
		}
		
		// With no listener, returns false so the view treats the long click as not consumed.
		return false;
	}
	
}
