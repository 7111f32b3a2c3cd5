<?php
// Stand-in for the colour map server's write.php (the real server cannot be had here).
// It takes the form CustomColorMapPanel posts (fileName, fileNumber, minValue, maxValue,
// colorMap) and stores it in a file in the served folder, then says what it stored.
$fields = array('fileName', 'fileNumber', 'minValue', 'maxValue', 'colorMap');
$text = '';
foreach ($fields as $field) {
    $value = isset($_POST[$field]) ? trim($_POST[$field]) : '';
    $text .= $field . ': ' . $value . "\n";
}
$name = basename(trim(isset($_POST['fileName']) ? $_POST['fileName'] : 'colormap'))
      . trim(isset($_POST['fileNumber']) ? $_POST['fileNumber'] : '') . '.colormap';
file_put_contents(__DIR__ . '/' . $name, $text);
echo "stored " . strlen($text) . " bytes in " . $name . "\n";
