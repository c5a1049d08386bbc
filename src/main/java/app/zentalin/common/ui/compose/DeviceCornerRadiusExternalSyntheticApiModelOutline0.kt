package app.zentalin.common.ui.compose
