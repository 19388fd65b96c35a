/*
 * Turns a widget's view, which must be a Button, into a button that runs the widget's action:
 * attachView binds the property and reads extension_type from the widget arguments, and onClick
 * passes that type to ActionRouter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ExtensionButtonFragment
  extends ActionWidget
{
  private Button button;
  private String extensionType;
  
  @Override
  protected final void attachView(View view)
  {
    super.attachView(view);
    this.button = ((Button)view);
    this.button = ((Button)view);
    bindButton(this.button, getProperty());
    this.button.setOnClickListener(this);
    this.extensionType = getWidgetContext().getArgs().getString("extension_type");
  }
  
  @Override
  public void onClick(View view)
  {
    Bundle args = new Bundle();
    args.putString("extension_type", this.extensionType);
    ActionRouter.runAction(getProperty(), getWidgetContext(), args);
  }
}
