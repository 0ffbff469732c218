/*
 * Maps a compass bearing in degrees to one of eight 45-degree sectors and maps each sector back to
 * a bearing, a drawable and a lowercase name. The sector boundaries fall halfway between
 * neighbouring directions. NotAvailable has its own drawable and name, and toInt turns it into 0.
 */
package com.lordanor.kulinglite.observation;

import com.lordanor.kulinglite.R;

public enum WindDirection {
  North,
  NorthEast,
  East,
  SouthEast,
  South,
  SouthWest,
  West,
  NorthWest,
  NotAvailable;

  /**
   * Each sector covers 45 degrees centred on its direction, with the upper bound included. For
   * example, 100 gives East and 292 gives West. Any value of 22 or less, or above 337, gives
   * North, so 350, 0 and -5 all give North.
   */
  public static WindDirection fromInt(Integer windDirection) {
    return windDirection <= 337 && windDirection > 22 ?
        (windDirection > 22 && windDirection <= 67 ? NorthEast :
            (windDirection > 67 && windDirection <= 112 ? East :
            (windDirection > 112 && windDirection <= 157 ? SouthEast :
            (windDirection > 157 && windDirection <= 202 ? South :
            (windDirection > 202 && windDirection <= 247 ? SouthWest :
            (windDirection > 247 && windDirection <= 292 ? West :
            (windDirection > 292 && windDirection <= 337 ? NorthWest : NotAvailable)))))))          
        : North;          
  }
  
  /**
   * Returns the centre of each sector, so fromInt(toInt(d)) gives d again for the eight
   * directions.
   */
  public Integer toInt() {
    Integer windDirection;
    
     switch( this ) {
      case North:
        windDirection = 0;
        break;
      case NorthEast:
        windDirection = 45;
        break;
      case East:
        windDirection = 90;
        break;
      case SouthEast:
        windDirection = 135;
        break;
      case South:
        windDirection = 180;
        break;
      case SouthWest:
        windDirection = 225;
        break;
      case West:
        windDirection = 270;
        break;
      case NorthWest:
        windDirection = 315;
        break;
      // NotAvailable comes back as 0, the same bearing as North.
      default:
        windDirection = 0;
        break;
     }   
     
     return windDirection;
  }
  
  public int toDrawable() {
    int drawable;
    
     switch( this ) {
      case North:
        drawable = R.drawable.north;
        break;
      case NorthEast:
        drawable = R.drawable.northeast;
        break;
      case East:
        drawable = R.drawable.east;
        break;
      case SouthEast:
        drawable = R.drawable.southeast;
        break;
      case South:
        drawable = R.drawable.south;
        break;
      case SouthWest:
        drawable = R.drawable.southwest;
        break;
      case West:
        drawable = R.drawable.west;
        break;
      case NorthWest:
        drawable = R.drawable.northwest;
        break;
      // NotAvailable uses the generic direction drawable.
      default:
        drawable = R.drawable.direction;
        break;
     }   
     
     return drawable;
  }

  /**
  * Returns a string representation of the object. In this case, 
  * the lowercase name of the direction, or "direction" when not available. 
  * 
  * @return a string representation of the object.
  */
  @Override
  public String toString() 
  {
    String str;
    
     switch( this ) {
      case North:
         str = "north";
         break;
      case NorthEast:
        str = "northeast";
        break;
      case East:
        str = "east";
        break;
      case SouthEast:
        str = "southeast";
        break;
      case South:
        str = "south";
        break;
      case SouthWest:
        str = "southwest";
        break;
      case West:
        str = "west";
        break;
      case NorthWest:
        str = "northwest";
        break;
      default:
        str = "direction";
        break;
     }   
     
     return str;
  }
}
