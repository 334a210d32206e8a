/*
 * Builds a single Roboto family from bundled font resources and a Material 3 typography whose
 * styles fix family, weight, size and colour. CynoraTheme passes this typography to MaterialTheme,
 * so text that names a style inherits its colour unless that colour is overridden.
 */
package app.cynora.consumer.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.cynora.consumer.R

/**
 * Cynora type system — one sans family (Roboto) in four weights; SemiBold uses the medium face.
 */
val CynoraSans: FontFamily = FontFamily(
  Font(R.font.roboto_regular, FontWeight.Normal),
  Font(R.font.roboto_medium, FontWeight.Medium),
  Font(R.font.roboto_medium, FontWeight.SemiBold),
  Font(R.font.roboto_bold, FontWeight.Bold),
)

/** The name the screens use for [CynoraSans]. */
@get:JvmName("cynoraSansFamily")
val cynoraSans: FontFamily get() = CynoraSans

/**
 * Colours are set inside each style: bodyMedium, bodySmall, labelMedium and labelSmall default to
 * Muted, while labelLarge defaults to White for text on the Accent fill, so labelLarge text placed
 * on Paper needs an explicit colour. The three largest styles use negative letter spacing to
 * tighten the glyphs. The title and label styles leave lineHeight unspecified. Styles not listed,
 * such as displayMedium or headlineSmall, keep the Material defaults in the platform sans family
 * rather than CynoraSans.
 */
val CynoraTypography = Typography(
  displayLarge = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Bold, fontSize = 36.sp, lineHeight = 42.sp, letterSpacing = (-0.02).sp, color = CynoraColors.Ink),
  headlineLarge = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Bold, fontSize = 32.sp, lineHeight = 38.sp, letterSpacing = (-0.02).sp, color = CynoraColors.Ink),
  headlineMedium = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 34.sp, letterSpacing = (-0.015).sp, color = CynoraColors.Ink),
  titleLarge = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Bold, fontSize = 20.sp, color = CynoraColors.Ink),
  titleMedium = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, color = CynoraColors.Ink),
  titleSmall = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = CynoraColors.Ink),
  bodyLarge = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp, color = CynoraColors.Ink),
  bodyMedium = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 21.sp, color = CynoraColors.Muted),
  bodySmall = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp, color = CynoraColors.Muted),
  labelLarge = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, color = CynoraColors.White),
  labelMedium = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, letterSpacing = 0.3.sp, color = CynoraColors.Muted),
  labelSmall = TextStyle(fontFamily = CynoraSans, fontWeight = FontWeight.Medium, fontSize = 12.sp, color = CynoraColors.Muted),
)
