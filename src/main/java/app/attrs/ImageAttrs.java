/*
 * Two fixed integer arrays, filled once in the static initializer, each paired with index
 * constants that name positions within it. LoadingImageView_* constants index LoadingImageView and
 * SignInButton_* constants index SignInButton. Each array has three slots, so valid indices run
 * from 0 to 2.
 */
package app.attrs;

public final class ImageAttrs {
  public static final int LoadingImageView_circleCrop = 0;
  public static final int LoadingImageView_imageAspectRatio = 1;
  public static final int LoadingImageView_imageAspectRatioAdjust = 2;
  public static final int SignInButton_buttonSize = 0;
  public static final int SignInButton_colorScheme = 1;
  public static final int SignInButton_scopeUris = 2;
  public static final int[] LoadingImageView;
  public static final int[] SignInButton;
  
  static
  {
    int[] loadingImageViewAttrs = new int[3];
    loadingImageViewAttrs[0] = 2130771973;
    loadingImageViewAttrs[1] = 2130771986;
    loadingImageViewAttrs[2] = 2130771987;
    LoadingImageView = loadingImageViewAttrs;
    int[] signInButtonAttrs = new int[3];
    signInButtonAttrs[0] = 2130771972;
    signInButtonAttrs[1] = 2130771974;
    signInButtonAttrs[2] = 2130771995;
    SignInButton = signInButtonAttrs;
  }
}
