<?php
// Stand-in for the web server's upload script, which cannot be had here. It stores the file
// posted as "userfile" under its base name in the served folder, for Volume Viewer's
// HttpFileChooser. Serve it with PHP's built-in server, which serves plain files for GET:
//   php -S 127.0.0.1:PORT -t FOLDER stubs/http/upload.php
// (or copy it into FOLDER and leave out the last argument).
if (php_sapi_name() == 'cli-server' && parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH) != '/upload.php') {
    return false;
}
if (!isset($_FILES['userfile']) || $_FILES['userfile']['error'] != UPLOAD_ERR_OK) {
    http_response_code(400);
    echo "upload failed\n";
    return;
}
$name = basename($_FILES['userfile']['name']);
if (!move_uploaded_file($_FILES['userfile']['tmp_name'], $_SERVER['DOCUMENT_ROOT'] . '/' . $name)) {
    http_response_code(500);
    echo "cannot store $name\n";
    return;
}
echo "stored $name\n";
