package app.attrs;

/**
 * Each index constant points into the array of the same prefix. E.g. SignInButton_scopeUris is 2,
 * the third entry of SignInButton.
 */
public final class ImageAttrs {
  public static final int LoadingImageView_circleCrop = 0;
  public static final int LoadingImageView_imageAspectRatio = 1;
  public static final int LoadingImageView_imageAspectRatioAdjust = 2;
  public static final int SignInButton_buttonSize = 0;
  public static final int SignInButton_colorScheme = 1;
  public static final int SignInButton_scopeUris = 2;
  public static final int[] LoadingImageView;
  public static final int[] SignInButton;
  
  /**
   * Filled once at class load. Entry order must stay in step with the index constants above.
   */
  static
  {
    int[] arrayOfInt1 = new int[3];
    arrayOfInt1[0] = 2130771973;
    arrayOfInt1[1] = 2130771986;
    arrayOfInt1[2] = 2130771987;
    LoadingImageView = arrayOfInt1;
    int[] arrayOfInt2 = new int[3];
    arrayOfInt2[0] = 2130771972;
    arrayOfInt2[1] = 2130771974;
    arrayOfInt2[2] = 2130771995;
    SignInButton = arrayOfInt2;
  }
}
