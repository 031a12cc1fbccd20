/*
 * Holds references to the views of the pass detail screen so the screen's code can look each view
 * up once and reuse it. Besides a few layout constants, the class only pairs each field with a
 * getter and setter. Values are kept exactly as stored, so a getter returns null until its setter
 * has run. Nothing here inflates or finds views, so whoever creates the holder must fill it before
 * reading from it.
 */
package com.drabeza.wp.ui.passdetail;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.loopj.android.image.SmartImageView;

/**
 * Class used as view holder for the views of the pass detail layout.
 *
 */
class PassDetailedViewHolder
{
  /**
   * Base size for the Facebook picture; the right-margin constants below are built from it, so
   * changing it shifts all three.
   */
  public static final int FB_PICTURE_SIZE = 40;

  /**
   * Margins for the pass name; units are not fixed here and depend on how callers apply them.
   */
  public static final int PASS_NAME_MARGIN_TOP = 20;
  public static final int PASS_NAME_MARGIN_LEFT = 102;
  /**
   * Equals FB_PICTURE_SIZE, 40, so the name stops where the picture starts.
   */
  public static final int PASS_NAME_MARGIN_RIGHT = FB_PICTURE_SIZE;
  /**
   * 40 + 30 = 70, leaving 30 more than the plain margin while a loading indicator is shown.
   */
  public static final int PASS_NAME_MARGIN_RIGHT_WITH_LOADING = FB_PICTURE_SIZE + 30;
  /**
   * 40 + 16 = 56, leaving 16 more than the plain margin while the down arrow is shown.
   */
  public static final int PASS_NAME_MARGIN_RIGHT_WITH_DOWN_ARROW = FB_PICTURE_SIZE + 16;
  
  /**
   * 255 is the top of the usual 0–255 integer alpha range.
   */
  public static final int BUTTON_BG_ENABLED_ALPHA = 255;

  // Header
  private SmartImageView passIcon;
  /**
   * The field name keeps its lowercase "l", and so do its getter and setter names.
   */
  private FrameLayout passIconlayout;
  private TextView ssid;

  // WiFi
  private FrameLayout wifiSignalLayout;
  /**
   * The layout and the two images below make up the Wi-Fi signal area of the header.
   */
  private ImageView wifiSignalIcon;
  private ImageView wifiSignalType;

  // WiFi composition
  private ImageView detailedTopBgLeft;
  /**
   * Three pieces per row (left, mid, right) for the top and bottom backgrounds. They are held
   * separately so each can be reached on its own.
   */
  private ImageView detailedTopBgMid;
  private ImageView detailedTopBgRight;
  private ImageView detailedBottomBgLeft;
  private ImageView detailedBottomBgMid;
  private ImageView detailedBottomBgRight;

  // Facebook
  private ProfilePictureView fbPicture;
  /**
   * Name and last-update text shown alongside the Facebook picture.
   */
  private TextView fbName;
  private TextView lastUpdate;

  // Password
  private FrameLayout passwordLayout;
  private EditText passwordText;
  /**
   * Three separate line images (left, bottom, right) drawn around the password field.
   */
  private ImageView passwordLeftLine;
  private ImageView passwordBottomLine;
  private ImageView passwordRightLine;

  // Community Type
  private CheckBox showPassword;
  /**
   * Despite the header comment above, showPassword is a check box and only communityType is a
   * spinner.
   */
  private Spinner communityType;

  // Button
  private Button button;
  /**
   * Image held separately from the button so its background can be changed on its own.
   */
  private ImageView buttonBg;

  //Location
  private TextView locationName;
  private ImageView locationNameIcon;
  /**
   * Loading bar kept next to the location name and its icon.
   */
  private ProgressBar locationNameLoading;

  //MapView
  private FrameLayout locationMapLayout;
  private SmartImageView locationMap;
  private Button locationMapButton;
  private ImageView locationMapPin;
  private TextView locationMapWarning;
  /**
   * Loading overlay for the map area. It is a FrameLayout, not a ProgressBar like the other
   * loading fields.
   */
  private FrameLayout locationMapLoading;

  //Separators
  private ImageView separatorInspecting;
  private ImageView separatorCreateEdit;
  /**
   * Three separators; the first two match the inspecting and create/edit body layouts.
   */
  private ImageView separatorBody;

  //Layouts Body
  private FrameLayout creatingEditingLayout;
  /**
   * Capitalised unlike every other field. Its accessors still use the usual getInspectingLayout
   * and setInspectingLayout names.
   */
  private FrameLayout InspectingLayout;

  private ImageView poweredBy4sqr;
  private TextView creatingText;

  /**
   * Views that show the state of the name hints: a loading bar, and a down arrow built from a
   * layout, a button and an image.
   */
  private ProgressBar nameTipLoading;
  private FrameLayout nameTipDownArrowLayout;
  private Button nameTipDownArrowButton;
  private ImageView nameTipDownArrowImage;

  /**
   * The name field accepts autocomplete suggestions, unlike the plain EditText used for the
   * password.
   */
  private AutoCompleteTextView name;

  /**
   * This and every accessor below only reads or writes one field, with no null check and no side
   * effect.
   */
  public AutoCompleteTextView getName()
  {
    return name;
  }

  public void setName(AutoCompleteTextView name)
  {
    this.name = name;
  }

  public ProgressBar getNameTipLoading()
  {
    return nameTipLoading;
  }

  public void setNameTipLoading(ProgressBar nameTipLoading)
  {
    this.nameTipLoading = nameTipLoading;
  }

  public FrameLayout getNameTipDownArrowLayout()
  {
    return nameTipDownArrowLayout;
  }

  public void setNameTipDownArrowLayout(FrameLayout nameTipDownArrowLayout)
  {
    this.nameTipDownArrowLayout = nameTipDownArrowLayout;
  }

  public Button getNameTipDownArrowButton()
  {
    return nameTipDownArrowButton;
  }

  public void setNameTipDownArrowButton(Button nameTipDownArrowButton)
  {
    this.nameTipDownArrowButton = nameTipDownArrowButton;
  }
  
  /**
   * The arrow image is held apart from its button and layout, so each can be changed on its own.
   */
  public ImageView getNameTipDownArrowImage()
  {
    return nameTipDownArrowImage;
  }

  public void setNameTipDownArrowImage(ImageView nameTipDownArrowImage)
  {
    this.nameTipDownArrowImage = nameTipDownArrowImage;
  }

  public TextView getSsid()
  {
    return ssid;
  }

  public void setSsid(TextView ssid)
  {
    this.ssid = ssid;
  }

  public FrameLayout getWifiSignalLayout()
  {
    return wifiSignalLayout;
  }

  public void setWifiSignalLayout(FrameLayout wifiSignalLayout)
  {
    this.wifiSignalLayout = wifiSignalLayout;
  }

  public ImageView getWifiSignalIcon()
  {
    return wifiSignalIcon;
  }

  public void setWifiSignalIcon(ImageView wifiSignalIcon)
  {
    this.wifiSignalIcon = wifiSignalIcon;
  }

  public ImageView getWifiSignalType()
  {
    return wifiSignalType;
  }

  public void setWifiSignalType(ImageView wifiSignalType)
  {
    this.wifiSignalType = wifiSignalType;
  }

  /**
   * The accessor names keep the field's lowercase "Iconlayout" spelling.
   */
  public FrameLayout getPassIconlayout()
  {
    return passIconlayout;
  }

  public void setPassIconlayout(FrameLayout passIconlayout)
  {
    this.passIconlayout = passIconlayout;
  }

  public SmartImageView getPassIcon()
  {
    return passIcon;
  }

  public void setPassIcon(SmartImageView passIcon)
  {
    this.passIcon = passIcon;
  }

  /**
   * The six background accessors below return the separate images, so callers must update each
   * piece themselves.
   */
  public ImageView getDetailedTopBgLeft()
  {
    return detailedTopBgLeft;
  }

  public void setDetailedTopBgLeft(ImageView detailedTopBgLeft)
  {
    this.detailedTopBgLeft = detailedTopBgLeft;
  }

  public ImageView getDetailedTopBgMid()
  {
    return detailedTopBgMid;
  }

  public void setDetailedTopBgMid(ImageView detailedTopBgMid)
  {
    this.detailedTopBgMid = detailedTopBgMid;
  }

  public ImageView getDetailedTopBgRight()
  {
    return detailedTopBgRight;
  }

  public void setDetailedTopBgRight(ImageView detailedTopBgRight)
  {
    this.detailedTopBgRight = detailedTopBgRight;
  }

  public ImageView getDetailedBottomBgLeft()
  {
    return detailedBottomBgLeft;
  }

  public void setDetailedBottomBgLeft(ImageView detailedBottomBgLeft)
  {
    this.detailedBottomBgLeft = detailedBottomBgLeft;
  }

  public ImageView getDetailedBottomBgMid()
  {
    return detailedBottomBgMid;
  }

  public void setDetailedBottomBgMid(ImageView detailedBottomBgMid)
  {
    this.detailedBottomBgMid = detailedBottomBgMid;
  }

  public ImageView getDetailedBottomBgRight()
  {
    return detailedBottomBgRight;
  }

  public void setDetailedBottomBgRight(ImageView detailedBottomBgRight)
  {
    this.detailedBottomBgRight = detailedBottomBgRight;
  }

  /**
   * Returns the Facebook SDK view itself, so profile settings are applied to it directly.
   */
  public ProfilePictureView getFbPicture()
  {
    return fbPicture;
  }

  public void setFbPicture(ProfilePictureView fbPicture)
  {
    this.fbPicture = fbPicture;
  }

  public TextView getFbName()
  {
    return fbName;
  }

  public void setFbName(TextView fbName)
  {
    this.fbName = fbName;
  }

  public TextView getLastUpdate()
  {
    return lastUpdate;
  }

  public void setLastUpdate(TextView lastUpdate)
  {
    this.lastUpdate = lastUpdate;
  }

  public FrameLayout getPasswordLayout()
  {
    return passwordLayout;
  }

  public void setPasswordLayout(FrameLayout passwordLayout)
  {
    this.passwordLayout = passwordLayout;
  }

  /**
   * Gives direct access to the password EditText, so callers read and change its text through it.
   */
  public EditText getPasswordText()
  {
    return passwordText;
  }

  public void setPasswordText(EditText passwordText)
  {
    this.passwordText = passwordText;
  }

  public ImageView getPasswordLeftLine()
  {
    return passwordLeftLine;
  }

  public void setPasswordLeftLine(ImageView passwordLeftLine)
  {
    this.passwordLeftLine = passwordLeftLine;
  }

  public ImageView getPasswordBottomLine()
  {
    return passwordBottomLine;
  }

  public void setPasswordBottomLine(ImageView passwordBottomLine)
  {
    this.passwordBottomLine = passwordBottomLine;
  }

  public ImageView getPasswordRightLine()
  {
    return passwordRightLine;
  }

  public void setPasswordRightLine(ImageView passwordRightLine)
  {
    this.passwordRightLine = passwordRightLine;
  }

  public CheckBox getShowPassword()
  {
    return showPassword;
  }

  public void setShowPassword(CheckBox showPassword)
  {
    this.showPassword = showPassword;
  }

  public Spinner getCommunityType()
  {
    return communityType;
  }

  public void setCommunityType(Spinner communityType)
  {
    this.communityType = communityType;
  }

  public Button getButton()
  {
    return button;
  }

  public void setButton(Button button)
  {
    this.button = button;
  }

  /**
   * The alpha constant above is not applied here; any alpha change is left to the code using the
   * returned view.
   */
  public ImageView getButtonBg()
  {
    return buttonBg;
  }

  public void setButtonBg(ImageView buttonBg)
  {
    this.buttonBg = buttonBg;
  }

  public TextView getLocationName()
  {
    return locationName;
  }

  public void setLocationName(TextView locationName)
  {
    this.locationName = locationName;
  }

  public ImageView getLocationNameIcon()
  {
    return locationNameIcon;
  }

  public void setLocationNameIcon(ImageView locationNameIcon)
  {
    this.locationNameIcon = locationNameIcon;
  }

  public ProgressBar getLocationNameLoading()
  {
    return locationNameLoading;
  }

  public void setLocationNameLoading(ProgressBar locationNameLoading)
  {
    this.locationNameLoading = locationNameLoading;
  }

  /**
   * The map accessors below cover the container, the image, a button, a pin, a warning text and a
   * loading overlay.
   */
  public FrameLayout getLocationMapLayout()
  {
    return locationMapLayout;
  }

  public void setLocationMapLayout(FrameLayout locationMapLayout)
  {
    this.locationMapLayout = locationMapLayout;
  }

  public SmartImageView getLocationMap()
  {
    return locationMap;
  }

  public void setLocationMap(SmartImageView locationMap)
  {
    this.locationMap = locationMap;
  }

  public Button getLocationMapButton()
  {
    return locationMapButton;
  }

  public void setLocationMapButton(Button locationMapButton)
  {
    this.locationMapButton = locationMapButton;
  }

  public ImageView getLocationMapPin()
  {
    return locationMapPin;
  }

  public void setLocationMapPin(ImageView locationMapPin)
  {
    this.locationMapPin = locationMapPin;
  }

  public TextView getLocationMapWarning()
  {
    return locationMapWarning;
  }

  public void setLocationMapWarning(TextView locationMapWarning)
  {
    this.locationMapWarning = locationMapWarning;
  }

  public FrameLayout getLocationMapLoading()
  {
    return locationMapLoading;
  }

  public void setLocationMapLoading(FrameLayout locationMapLoading)
  {
    this.locationMapLoading = locationMapLoading;
  }

  /**
   * Separator accessors follow. Which separators are visible is left to the callers.
   */
  public ImageView getSeparatorInspecting()
  {
    return separatorInspecting;
  }

  public void setSeparatorInspecting(ImageView separatorInspecting)
  {
    this.separatorInspecting = separatorInspecting;
  }

  public ImageView getSeparatorCreateEdit()
  {
    return separatorCreateEdit;
  }

  public void setSeparatorCreateEdit(ImageView separatorCreateEdit)
  {
    this.separatorCreateEdit = separatorCreateEdit;
  }

  public ImageView getSeparatorBody()
  {
    return separatorBody;
  }

  public void setSeparatorBody(ImageView separatorBody)
  {
    this.separatorBody = separatorBody;
  }

  public FrameLayout getCreatingEditingLayout()
  {
    return creatingEditingLayout;
  }

  public void setCreatingEditingLayout(FrameLayout creatingEditingLayout)
  {
    this.creatingEditingLayout = creatingEditingLayout;
  }

  public FrameLayout getInspectingLayout()
  {
    return InspectingLayout;
  }

  /**
   * The parameter differs from the field only in case, so the plain assignment stores the field
   * without needing "this.".
   */
  public void setInspectingLayout(FrameLayout inspectingLayout)
  {
    InspectingLayout = inspectingLayout;
  }

  /**
   * Returns the image view as stored; nothing here sets its content or visibility.
   */
  public ImageView getPoweredBy4sqr()
  {
    return poweredBy4sqr;
  }

  public void setPoweredBy4sqr(ImageView poweredBy4sqr)
  {
    this.poweredBy4sqr = poweredBy4sqr;
  }

  public TextView getCreatingText()
  {
    return creatingText;
  }

  public void setCreatingText(TextView creatingText)
  {
    this.creatingText = creatingText;
  }

}
