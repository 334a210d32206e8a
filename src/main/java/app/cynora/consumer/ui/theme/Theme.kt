/*
 * Combines the colour tokens, a set of corner radii and the typography into one Material 3 theme,
 * which composables wrap their content in.
 */
package app.cynora.consumer.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Only a light scheme is built, and roles not set here keep the lightColorScheme defaults;
 * secondary and surfaceVariant share the Banner tone.
 */
private val LightColors = lightColorScheme(
  primary = CynoraColors.Accent,
  onPrimary = CynoraColors.White,
  secondary = CynoraColors.Banner,
  onSecondary = CynoraColors.BannerInk,
  background = CynoraColors.Paper,
  onBackground = CynoraColors.Ink,
  surface = CynoraColors.White,
  onSurface = CynoraColors.Ink,
  surfaceVariant = CynoraColors.Banner,
  onSurfaceVariant = CynoraColors.Muted,
  error = CynoraColors.Error,
  onError = CynoraColors.White,
  outline = CynoraColors.Border,
)

/**
 * Radii grow from 8 to 27 dp across the five size classes, and each component reads the class that
 * matches its role.
 */
private val CynoraShapes = Shapes(
  extraSmall = RoundedCornerShape(8.dp),
  small = RoundedCornerShape(12.dp),
  medium = RoundedCornerShape(14.dp),
  large = RoundedCornerShape(18.dp),
  extraLarge = RoundedCornerShape(27.dp),
)

@Composable
fun CynoraTheme(content: @Composable () -> Unit) {
  MaterialTheme(
    colorScheme = LightColors,
    shapes = CynoraShapes,
    typography = CynoraTypography,
    content = content,
  )
}
