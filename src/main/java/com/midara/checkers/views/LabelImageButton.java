/*
 * Compound view that inflates a layout holding an image button and a text label, then shows an
 * image resource and label taken from its XML attributes. The attributes are read in the
 * constructors, held in fields and applied in onFinishInflate, which Android calls only for views
 * inflated from XML; a view built in code must call setImage and setText itself. A click listener
 * is set on the container and on both children.
 */
package com.midara.checkers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midara.checkers.R;

public class LabelImageButton extends LinearLayout {
	  public LabelImageButton(Context context) {
	    super(context);
	    initializeViews(context);
	  }

	  public LabelImageButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initializeViews(context, attrs, 0);
	  }

	  public LabelImageButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initializeViews(context, attrs, defStyle);
	  }

	/**
	 * Hold the attribute values between construction and onFinishInflate; they stay 0 and null
	 * without attributes.
	 */
	private int imageId;
	private String label;
	 
	private ImageButton imageButton;
	private TextView textView;
	 
	  /**
	   * Inflates the views in the layout.
	   *
	   * @param context
	   *           the current context for the view.
	   */
	  private void initializeViews(Context context) {
		  initializeViews(context, null, 0);  
	  }

	  private void initializeViews(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			// The image resource is 0 if absent.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelImageButton, defStyle, 0);
			this.label = a.getString(R.styleable.LabelImageButton_label);
			this.imageId = a.getResourceId(R.styleable.LabelImageButton_labelImage, 0);
			a.recycle();
		}
		LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children here, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.label_image_button_view, this);
		imageButton = findViewById(R.id.label_image_button);
		textView = findViewById(R.id.label_image_text);
	  }
	 
	  /**
	   * {@inheritDoc}
	   */
	  @Override
	  protected void onFinishInflate() {
	    super.onFinishInflate();
	    setImage(imageId);
	    setText(label);
	  }
	  
	  public void setImage(int resource) {
		  imageButton.setImageResource(resource);
	  }

	  @Override
	  public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		if (imageButton != null) imageButton.setOnClickListener(listener);
		if (textView != null) textView.setOnClickListener(listener);
	  }
	  
	  public void setText(String text) {
		  textView.setText(text);
	  }
	  
}
