/*
 * Serializable holder for one image URL string, set through the constructor or the setter.
 */
package com.zenrono;

import java.io.Serializable;

public class ImageAndText implements Serializable {

  private String imageUrl;
  public ImageAndText(String imageUrl) {
    this.imageUrl = imageUrl;
  }
  public ImageAndText() {
    
  }
  public String getImageUrl() {
    return imageUrl;
  }
  
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
